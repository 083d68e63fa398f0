/*
 * Holds a static boundary body as ordered min and max coordinates, saved to and restored from a
 * data stream. On creation it flags which of seven equal slices of the table width its x range
 * touches, and whether it is a vertical or horizontal line. Painting draws nothing, and overlap
 * tests are handed to Ball.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public class Border extends Body {
    private long minX;
    private long minY;
    private long maxX;
    private long maxY;
    public boolean vertical = false;
    public boolean horizontal = false;

    public static Border read(DataInputStream dis) throws IOException {
        // Order is minX, maxX, minY, maxY, matching save; create reorders them into x1, y1, x2,
        // y2.
        long x1 = dis.readLong();
        long x2 = dis.readLong();
        long y1 = dis.readLong();
        long y2 = dis.readLong();

        return create(x1, y1, x2, y2);
    }

    public void save(DataOutputStream dos) throws IOException {
        // The read method never consumes this leading 2, so the stream must already be past it
        // when read is called.
        dos.writeInt(2);
        dos.writeLong(minX);
        dos.writeLong(maxX);
        dos.writeLong(minY);
        dos.writeLong(maxY);
    }

    /**
     * Creates a border from two end points and marks the table segments
     * that its x span reaches, end points included.
     */
    public static Border create(long x1, long y1, long x2, long y2) {
        Border b = new Border();
        b.setBounds(x1, y1, x2, y2);

        Log.debug("-----");
        for (int i = 0; i < 7; i++) {
            // Integer division: if widthFixed were 700, slice 2 would span 200 to 300.
            // Neighbouring slices share end points, so a border at x 300 flags slices 2 and 3.
            long left = (Table.widthFixed * i / 7L);
            long right = ( Table.widthFixed * (i + 1) / 7L);

            if (b.minX <= right && b.maxX >= left) b.sectors[i] = true;
        }

        // These flags come from the raw end points, so a single point is both vertical and
        // horizontal.
        if (x1 == x2) b.vertical = true;
        if (y1 == y2) b.horizontal = true;

        Log.debug("Border: create border");

        return b;
    }

    public void setBounds(long x1, long y1, long x2, long y2) {
        minX = x1;
        maxX = x2;
        minY = y1;
        maxY = y2;

        // The swaps keep each min at most its max, so the slice test in create works for end
        // points given in any order.
        if (minX > maxX) {
            minX = x2;
            maxX = x1;
        }
        if (minY > maxY) {
            minY = y2;
            maxY = y1;
        }
    }

    public void paint(Graphics g, int offsetx, int offsety) {}

    public void attach(Body b) {
        if (b instanceof Ball) {
        }
    }

    public boolean overlaps(Body b) {
        boolean collide = false;
        if (b instanceof Ball) {
            // Only balls are tested, and any other body never overlaps a border.
            collide = ((Ball) b).overlaps(this);
        }

        return collide;

    }

    /**
     * @return the minX
     */
    public long getMinX() {
        return minX;
    }

    /**
     * @return the minY
     */
    public long getMinY() {
        return minY;
    }

    /**
     * @return the maxX
     */
    public long getMaxX() {
        return maxX;
    }

    /**
     * @return the maxY
     */
    public long getMaxY() {
        return maxY;
    }
}
