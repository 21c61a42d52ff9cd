package unnamed;

/**
 * 上傳: once every chapter is cleared, the party (PartyRoster.toBytes) is written as record 1 of
 * "uprms", where the next episode inherits it (TitleScreen.startChapter). confirmed skips the
 * question.
 */
public final class EndingScreen {

    public EndingScreen(boolean confirmed) {
        if (!confirmed && !MenuPainter.confirmDialog("是否要上傳存檔？"))
            return;
        // Nothing is written if the question is declined. With confirmed set, it is always
        // written.
        GameUtil.saveRecord(MainGameScreen.saveStoreName, MainGameScreen.instance.roster.toBytes(), 1);
        MenuPainter.showMessage("上傳完成");
    }
}
