/*
 * Fits y = a·x² + b·x + c through three integer points with fitCurve; evaluate then reads that
 * curve, and before any fit it returns 0 because all coefficients start at 0.0.
 */
package unnamed;

public final class QuadraticFit {
   public int x1;
   public int y1;
   public int x2;
   public int y2;
   public int x3;
   public int y3;
   public double coefA;
   public double coefB;
   public double coefC;

   public final void fitCurve(int x1, int y1, int x2, int y2, int x3, int y3) {
      this.x1 = x1;
      this.y1 = y1;
      this.x3 = x3;
      this.y3 = y3;
      this.x2 = x2;
      this.y2 = y2;
      // b comes from subtracting the point equations pairwise to eliminate a; for (0,0), (1,1),
      // (2,4) the numerator is 0 and the denominator 2, so b = 0, and a zero denominator gives b =
      // 0.
      if ((this.x1 - this.x2) * ((this.x1 * this.x1) - (this.x3 * this.x3)) - ((this.x1 - this.x3) * ((this.x1 * this.x1) - (this.x2 * this.x2))) != 0) {
         this.coefB = (double) ((this.y1 - this.y2) * ((this.x1 * this.x1) - (this.x3 * this.x3)) - ((this.y1 - this.y3) * ((this.x1 * this.x1) - (this.x2 * this.x2)))) / ((this.x1 - this.x2) * ((this.x1 * this.x1) - (this.x3 * this.x3)) - ((this.x1 - this.x3) * ((this.x1 * this.x1) - (this.x2 * this.x2))));
      } else {
         this.coefB = 0.0;
      }
      // a follows from the first two points: (0 - 1 - 0) / (0 - 1) = 1 in the example; when x1²
      // equals x2² it is 0.0.
      if ((this.x1 * this.x1) - (this.x2 * this.x2) != 0) {
         this.coefA = (this.y1 - this.y2 - this.coefB * (this.x1 - this.x2)) / ((this.x1 * this.x1) - (this.x2 * this.x2));
      } else {
         this.coefA = 0.0;
      }
      // c makes the curve pass through the first point, 0 in the example.
      this.coefC = this.y1 - this.coefA * this.x1 * this.x1 - this.coefB * this.x1;
   }

   public final int evaluate(int xValue) {
      // The cast truncates toward zero, so 2.7 gives 2 and -2.7 gives -2.
      return (int)(this.coefA * xValue * xValue + this.coefB * xValue + this.coefC);
   }
}
