/*
 * Paints an element's background as up to three stacked layers (solid colour, then gradient, then
 * texture) into a destination rectangle inset by half the border width. draw() first sizes srcRect
 * and dstRect from the element if they are null, then calls each enabled layer in that fixed
 * order, so later layers cover earlier ones. drawClipped() stores a path that every layer then
 * fills or clips to instead of the plain rectangle, and the path stays set for later draw() calls.
 * The texture bitmap is loaded once through the widget and kept until recycle() frees it and drops
 * the cached rectangles.
 */
package com.veldavel.xwidget_pro.drawing;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;

import com.veldavel.xwidget_pro.XWLib;
import com.veldavel.xwidget_pro.app.AbstractWidget;
import com.veldavel.xwidget_pro.view.WidgetElement;

public class Background {
    /**
     * Cached texture bitmap: null until the first texture draw and again after recycle(), and
     * reloaded whenever it is null.
     */
    private Bitmap bitmap;
    private AbstractWidget bitmapProvider;
    /**
     * Bitmap source rectangle; drawTexture overwrites it for each nine-patch piece, so its
     * contents only matter within one draw.
     */
    Rect srcRect;
    /**
     * Area every layer fills, in canvas coordinates; drawTexture uses it as scratch space and puts
     * it back before returning.
     */
    RectF dstRect;
    
    public SolidFill solid = new SolidFill(this);
    public Gradient gradient = new Gradient(this);
    public Pattern pattern = new Pattern(this);
    public Texture texture = new Texture(this);
    /**
     * Shape set by drawClipped; when non-null and non-empty, every layer draws this path instead
     * of dstRect.
     */
    private Path clipPath;
    
    public Background(AbstractWidget provider) {
        bitmapProvider = provider;
    }
    
    /**
     * Only fills rectangles that are null, so sizes taken from an earlier element size are kept
     * until recycle() or the setters replace them. Example: a 100x50 element with an enabled
     * border 4 wide gets dstRect (2, 2, 98, 48), so the fill sits under the middle of the stroke.
     */
    private void ensureBounds(WidgetElement element) {
        if(this.srcRect == null) {
            this.srcRect = new Rect(0, 0, element.getWidth(), element.getHeight());
        }
        if(this.dstRect == null) {
            float halfBorderWidth = 0;
            if(element.border.enabled) {
                halfBorderWidth = element.border.width/2;
            }
            this.dstRect = new RectF(halfBorderWidth,halfBorderWidth, element.getWidth()-halfBorderWidth, element.getHeight()-halfBorderWidth);
        }
    }
        
    /**
     * Needs srcRect and dstRect already set, which draw() ensures through ensureBounds. The full
     * area is saved in locals because each nine-patch piece overwrites dstRect.
     */
    private void drawTexture(Canvas canvas, Paint paint) {
        float dstWidth = dstRect.width();
        float dstHeight = dstRect.height();
        float left = dstRect.left;
        float top = dstRect.top;
        
        if(this.bitmap == null)
            this.bitmap = bitmapProvider.loadImage(texture.texturePath);
        
        // A failed load leaves bitmap null, so nothing is drawn and the load is tried again on the
        // next draw.
        if(this.bitmap == null)
            return;

        // The save() here and the restore() at the end are guarded by the same test, which keeps
        // them paired.
        if(clipPath != null && !clipPath.isEmpty()) {
            canvas.save();
            canvas.clipPath(clipPath);
        }

        this.srcRect.setEmpty();
        int width = this.bitmap.getWidth();
        int height = this.bitmap.getHeight();

        this.dstRect.set(left, top, left + dstWidth, top + dstHeight);
        
        paint.reset();
        paint.setAntiAlias(true);
        // The texture alpha runs from 0 to 255.
        paint.setAlpha(this.texture.alpha);
        
        // Corners are copied unscaled, the four edges stretch along one axis, and the centre
        // stretches both ways; each piece is set in local coordinates, then offset by the area's
        // origin. Example: a 30x30 bitmap with insets of 10 drawn into a 100x60 area at (2, 2)
        // maps the centre from source (10, 10, 20, 20) to (12, 12, 92, 52).
        if(this.texture.wrapMode == 4) { // stretch as nine-patch
                // right and bottom equal the area's size, because dstRect was reset to the full
                // area just above.
                float right = dstRect.width();
                float bottom = dstRect.height();
                Insets insets = this.texture.insets;
                // center
                srcRect.set(insets.left, insets.top, width- insets.right, height- insets.bottom);
                dstRect.set(insets.left, insets.top, dstWidth-insets.right, dstHeight-insets.bottom);
                dstRect.offset(left, top);
                canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
                
                //left
                if(insets.left>0) {
                    this.srcRect.set(0, insets.top, insets.left, height-insets.bottom);
                    this.dstRect.set(0, insets.top, insets.left, bottom-insets.bottom);
                    this.dstRect.offset(left, top);
                    canvas.drawBitmap(this.bitmap, this.srcRect, this.dstRect, paint);
                }
                
                //right
                if(insets.right>0) {
                    this.srcRect.set(width-insets.right, insets.top, width, height-insets.bottom);
                    this.dstRect.set(right-insets.right, insets.top, right, bottom-insets.bottom);
                    this.dstRect.offset(left, top);
                    canvas.drawBitmap(this.bitmap, this.srcRect, this.dstRect, paint);
                }
                
                //top
                if(insets.top>0) {
                    this.srcRect.set(insets.left, 0, width-insets.right, insets.top);
                    this.dstRect.set(insets.left, 0, right-insets.right, insets.top);
                    this.dstRect.offset(left, top);
                    canvas.drawBitmap(this.bitmap, this.srcRect, this.dstRect, paint);
                }
                
                //bottom
                if(insets.bottom>0) {
                    this.srcRect.set(insets.left, height-insets.bottom, width-insets.right, height);
                    this.dstRect.set(insets.left, bottom-insets.bottom, right-insets.right, bottom);
                    this.dstRect.offset(left, top);
                    canvas.drawBitmap(this.bitmap, this.srcRect, this.dstRect, paint);
                }
                
                //top left
                this.srcRect.set(0, 0, insets.left, insets.top);
                // Corner pieces have no inset check; a zero inset gives an empty rectangle on both
                // sides.
                this.dstRect.set(0, 0, insets.left, insets.top);
                this.dstRect.offset(left, top);
                canvas.drawBitmap(this.bitmap, this.srcRect, this.dstRect, paint);
                
                //top right
                this.srcRect.set(width-insets.right, 0, width, insets.top);
                this.dstRect.set(right-insets.right, 0, right, insets.top);
                this.dstRect.offset(left, top);
                canvas.drawBitmap(this.bitmap, this.srcRect, this.dstRect, paint);
                
                //bottom right
                this.srcRect.set(width-insets.right, height-insets.bottom, width, height);
                this.dstRect.set(right-insets.right, bottom-insets.bottom, right, bottom);
                this.dstRect.offset(left, top);
                canvas.drawBitmap(this.bitmap, this.srcRect, this.dstRect, paint);
                
                //bottom left
                this.srcRect.set(0, height-insets.bottom, insets.left, height);
                this.dstRect.set(0, bottom-insets.bottom, insets.left, bottom);
                this.dstRect.offset(left, top);
                canvas.drawBitmap(this.bitmap, this.srcRect, this.dstRect, paint);
        }
        else {
            // Any other wrapMode tiles the bitmap repeatedly across dstRect, with the bounds
            // truncated to ints.
            BitmapDrawable bd = new BitmapDrawable(XWLib.getInstance().getResources(),bitmap);
            bd.setTileModeXY(Shader.TileMode.REPEAT,Shader.TileMode.REPEAT);
            bd.setBounds((int)dstRect.left, (int)dstRect.top, (int)dstRect.right, (int)dstRect.bottom);
            // The drawable uses its own alpha, so the paint alpha set above has no effect on this
            // branch.
            bd.setAlpha(this.texture.alpha);
            bd.draw(canvas);
        }
        if(clipPath != null && !clipPath.isEmpty()) {
            paint.reset();
            // The path is drawn with DST_IN before restore() pops the clip opened at the top; the
            // paint is reset first so the texture alpha does not carry over.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            paint.setColor(Color.WHITE);
            canvas.drawPath(clipPath, paint);
            canvas.restore();
        }
        // Puts dstRect back to the full area so later layers and callers see the same rectangle as
        // before.
        this.dstRect.set(left, top, left + dstWidth, top + dstHeight);
        
    }
    
    /**
     * Frees the bitmap and nulls both rectangles, so the next draw reloads the texture and
     * recomputes bounds from the element's current size.
     */
    public void recycle() {
        if(this.bitmap != null && !this.bitmap.isRecycled()) {
            this.bitmap.recycle();
        }
        this.bitmap = null;
        this.dstRect = null;
        this.srcRect = null;
    }
    /**
     * Needs dstRect set; when a clip path is present, it replaces the rectangle as the filled
     * shape.
     */
    protected void drawSolid(Canvas canvas,Paint paint) {
        paint.reset();
        paint.setAntiAlias(true);
        paint.setColor(this.solid.color);
        if(clipPath != null && !clipPath.isEmpty())
            canvas.drawPath(clipPath, paint);
        else
            canvas.drawRect(dstRect,paint);
    }
    
    /**
     * Bounds are computed only if some layer is enabled; otherwise nothing is drawn and the
     * rectangles stay as they were.
     */
    public void draw(Canvas canvas, WidgetElement element,Paint paint) {
        if(this.solid.enabled || this.gradient.enabled || this.texture.enabled || this.pattern.enabled) {
            this.ensureBounds(element);
        }
        
        if(this.solid.enabled) {
            this.drawSolid(canvas,paint);
        }
        
        if(this.gradient.enabled) {
            this.drawGradient(canvas,paint);
        }
        
        if(this.texture.enabled) {
            this.drawTexture(canvas,paint);
        }
        
        if(this.pattern.enabled) {
            // patterns are not drawn
        }
    }
    
    /**
     * The path stays in the field, so later plain draw() calls still use it.
     */
    public void drawClipped(Canvas canvas,WidgetElement element,Path path,Paint paint) {
        clipPath = path;
        draw(canvas,element,paint);
    }
    
    /**
     * Because ensureBounds only fills nulls, a rectangle set here is used as given, and
     * drawTexture writes into it.
     */
    public void setSrcRect(Rect rect) {
        this.srcRect = rect;
    }
    
    public void setDstRect( RectF rect) {
        this.dstRect = rect;
    }
    
    /**
     * Draws nothing when the area has zero width or height.
     */
    protected void drawGradient(Canvas canvas,Paint paint) {
        paint.reset();
        paint.setAntiAlias(true);
        
        float r = dstRect.width();
        float b = dstRect.height();
        float l = dstRect.left;
        float t = dstRect.top;
        
        if(0 == r || 0 == b)
            return;
        
        int startColor ,endColor;
        
        startColor = this.gradient.startColor;
        endColor = this.gradient.endColor;
        
        // Shape 1 is radial, with endColor at the centre fading to startColor at a radius of half
        // the shorter side and clamped beyond it. Example: a 200x100 area at (0, 0) is centred at
        // (100, 50) with radius 50.
        if(1==this.gradient.shape) {
            RadialGradient g = new RadialGradient(l + r/2f, t + b/2f,Math.min(r, b)/2f,endColor,startColor,Shader.TileMode.CLAMP);
            paint.setShader(g);
            if(clipPath!=null && !clipPath.isEmpty())
                canvas.drawPath(clipPath, paint);
            else
                canvas.drawOval(dstRect, paint);
            return;
        }
        
        Shader s;
        // Direction 1 runs left to right, 2 from top-left to bottom-right, 3 from bottom-right to
        // top-left, and 0 or any other value from top to bottom, each going from startColor to
        // endColor.
        switch ( this.gradient.direction)
        {
        case 1://right
            s= new LinearGradient(l, t,l + r, t,startColor, endColor
                    , Shader.TileMode.CLAMP);break;
        case 2://bottom right
            s= new LinearGradient(l,t,l + r,t + b, startColor , endColor
                    , Shader.TileMode.CLAMP);break;
        case 3://top left
            s= new LinearGradient(l + r,t + b,l,t, startColor , endColor
                    , Shader.TileMode.CLAMP);break;
        default:
        case 0://bottom
            s= new LinearGradient(l, t, l, t + b, startColor , endColor
                    , Shader.TileMode.CLAMP);break;
        }
        paint.setShader(s);
        if(clipPath!=null && !clipPath.isEmpty())
            canvas.drawPath(clipPath, paint);
        else
            canvas.drawRect(dstRect,paint);
    }
    
    @Override
    public String toString() {
        // Lists each enabled layer followed by a plus sign, so solid and texture give
        // solidColor+texture+, and no enabled layer gives an empty string.
        String str= "";
        
        if(this.solid.enabled)
            str += "solidColor+";
        
        if(this.gradient.enabled)
            str += "gradient+";
        
        if(this.pattern.enabled)
            str += "pattern+";
        
        if(this.texture.enabled)
            str += "texture+";
        
        return str;
    }
}
