/*
 * Builds and holds one reusable Path for a rectangle whose corners may be round, chamfered,
 * scooped or folded. buildPath resets the path, traces it clockwise in local coordinates starting
 * at (rx, 0) on the top edge, and then shifts it to the requested origin. getPath returns the same
 * instance, so a caller holding it sees each rebuild. cornerType picks the corner style and the
 * cornerFlags bits pick which corners are shaped. If either radius is not positive, a plain
 * rectangle is added instead.
 */
package com.veldavel.xwidget_pro.drawing;

import android.graphics.Path;
import android.graphics.RectF;

public class RoundedRect {  
    /**
     * Reused across builds; only buildPath changes it.
     */
    private Path path = new Path();
    
    public int radiusX;
    public int radiusY;
    public int cornerType;
    public int cornerFlags;
    
    public Path getPath() {
        return path;
    }
    /**
     * Radii are clamped to half the width and height and truncated to int; radiusX 30 with width
     * 40 gives rx 20, so at most two opposite corners meet.
     */
    public void buildPath(float left,float top,float width,float height) {       
        path.reset();
        
        int rx = radiusX;
        int ry = radiusY;
        if(rx > width/2)
            rx = (int) (width/2);
        if( ry > height/2)
            ry = (int) (height/2);
        
        // The test uses the unclamped radii; if either is zero or below, the else branch adds a
        // plain rectangle at (left, top).
        if (radiusX > 0 && radiusY > 0) {
            RectF rect = new RectF();

            path.moveTo(rx, 0);
            path.lineTo(width - rx, 0);

            // cornerType 1 is chamfer, 2 is scoop and 3 is fold; any other value gives round
            // corners. The cornerFlags bits are 1 top-left, 2 top-right, 4 bottom-left and 8
            // bottom-right. An unflagged corner stays square.
            switch (cornerType) {
            // A chamfered corner is one straight diagonal from rx before the corner to ry past it.
            case 1: // chamfer
                // top right
                if ((this.cornerFlags & 2) > 0) {
                    path.lineTo(width, ry);
                } else {
                    path.lineTo(width, 0);
                }

                // right bottom
                path.lineTo(width, height - ry);

                // bottom right
                if ((this.cornerFlags & 8) > 0) {
                    path.lineTo(width - rx, height);
                } else {
                    path.lineTo(width, height);
                }

                // bottom left
                path.lineTo(rx, height);
                if ((this.cornerFlags & 4) > 0) {
                    path.lineTo(0, height - ry);
                } else {
                    path.lineTo(0, height);
                }

                // left top
                path.lineTo(0, ry);

                // top left
                if ((this.cornerFlags & 1) > 0) {
                    path.lineTo(rx, 0);
                } else {
                    // An unflagged top-left corner goes to the corner point and then back to the
                    // starting point (rx, 0).
                    path.lineTo(0, 0);
                    path.lineTo(rx, 0);
                }
                break;

            case 2: // scoop
                // top right
                if ((this.cornerFlags & 2) > 0) {
                    // Scoop arcs are centred on the corner point itself, so the curve bends
                    // inward; here it turns a quarter circle from (width - rx, 0) to (width, ry).
                    rect.set(width - rx, 0 - ry, width + rx, ry);
                    // arcTo first joins the current point to the start of the arc with a straight
                    // line.
                    path.arcTo(rect, 180, -90);
                } else {
                    path.lineTo(width, 0);
                }

                // right bottom
                path.lineTo(width, height - ry);

                // bottom right
                if ((this.cornerFlags & 8) > 0) {
                    rect.set(width - rx, height - ry, width + rx, height
                            + ry);
                    path.arcTo(rect, -90, -90);
                } else {
                    path.lineTo(width, height);
                }

                // bottom left
                path.lineTo(rx, height);
                if ((this.cornerFlags & 4) > 0) {
                    rect.set(0 - rx, height - ry, rx, height + ry);
                    path.arcTo(rect, 0, -90);
                } else {
                    path.lineTo(0, height);
                }

                // left top
                path.lineTo(0, ry);

                // top left
                if ((this.cornerFlags & 1) > 0) {
                    rect.set(0 - rx, 0 - ry, rx, ry);
                    path.arcTo(rect, 90, -90);
                } else {
                    path.lineTo(0, 0);
                    path.lineTo(rx, 0);
                }

                break;

            case 3: // fold
                // top right
                if ((this.cornerFlags & 2) > 0) {
                    // A fold cuts the corner in three steps using half the radii; with width 100,
                    // rx 10 and ry 8 the points are (90, 4), (95, 8) and (100, 8).
                    path.lineTo(width - rx, ry >> 1);
                    path.lineTo(width - (rx >> 1), ry);
                    path.lineTo(width, ry);
                } else {
                    path.lineTo(width, 0);
                }

                // right bottom
                path.lineTo(width, height - ry);

                // bottom right
                if ((this.cornerFlags & 8) > 0) {
                    path.lineTo(width - (rx >> 1), height - ry);
                    path.lineTo(width - rx, height - (ry >> 1));
                    path.lineTo(width - rx, height);
                } else {
                    path.lineTo(width, height);
                }

                // bottom left
                path.lineTo(rx, height);
                if ((this.cornerFlags & 4) > 0) {
                    path.lineTo(rx, height - (ry >> 1));
                    path.lineTo(rx >> 1, height - ry);
                    path.lineTo(0, height - ry);
                } else {
                    path.lineTo(0, height);
                }

                // left top
                path.lineTo(0, ry);

                // top left
                if ((this.cornerFlags & 1) > 0) {
                    path.lineTo(rx >> 1, ry);
                    path.lineTo(rx, ry >> 1);
                    path.lineTo(rx, 0);
                } else {
                    path.lineTo(0, 0);
                    path.lineTo(rx, 0);
                }
                break;
                
            default: // round
                // top right
                if ((this.cornerFlags & 2) > 0) {
                    // A round corner is a quarter ellipse in a 2rx by 2ry box that touches the
                    // corner, running from the top edge down to (width, ry).
                    rect.set(width - rx * 2, 0, width, ry * 2);
                    path.arcTo(rect, -90, 90);
                } else {
                    path.lineTo(width, 0);
                }

                // right bottom
                path.lineTo(width, height - ry);

                // bottom right
                if ((this.cornerFlags & 8) > 0) {
                    rect.set(width - rx * 2, height - ry * 2, width, height);
                    path.arcTo(rect, 0, 90);
                } else {
                    path.lineTo(width, height);
                }

                // bottom left
                path.lineTo(rx, height);
                if ((this.cornerFlags & 4) > 0) {
                    rect.set(0, height - ry * 2, rx * 2, height);
                    path.arcTo(rect, 90, 90);
                } else {
                    path.lineTo(0, height);
                }

                // left top
                path.lineTo(0, ry);

                // top left
                if ((this.cornerFlags & 1) > 0) {
                    rect.set(0, 0, rx * 2, ry * 2);
                    path.arcTo(rect, 180, 90);
                } else {
                    path.lineTo(0, 0);
                    path.lineTo(rx, 0);
                }
                break;
            }
            // Points were traced relative to (0, 0); the offset moves the whole outline to the
            // requested position.
            path.offset(left, top);
        } else {
            // Clockwise rectangle with the same bounds the shaped outline would have.
            path.addRect(left, top, width+left, height+top, Path.Direction.CW);
        }
    }
}
