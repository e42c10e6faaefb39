// Stand-in for ZXing's BitMatrix under its machine name (q = width, r = height); hands on to com.google.zxing:core.
package R5;

public final class b_2 {
    public final com.google.zxing.common.BitMatrix matrix;
    public final int q;
    public final int r;

    public b_2(int width, int height) {
        this(new com.google.zxing.common.BitMatrix(width, height));
    }

    public b_2(com.google.zxing.common.BitMatrix matrix) {
        this.matrix = matrix;
        this.q = matrix.getWidth();
        this.r = matrix.getHeight();
    }

    /** BitMatrix.get */
    public boolean a(int x, int y) {
        return matrix.get(x, y);
    }

    /** BitMatrix.setRegion */
    public void c(int left, int top, int width, int height) {
        matrix.setRegion(left, top, width, height);
    }
}
