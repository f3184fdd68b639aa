/*
 * Renders prefix, text and postfix as one string through an Android StaticLayout. Along the way it
 * can change case, extract a character range, add an ellipsis, align the text, draw an offset
 * shadow copy and apply a Porter-Duff overlay mode. parseAttributes copies markup attributes into
 * the fields and maps the text frame onto the inherited shadow effect. handleEvent passes a new
 * String to setText, which invalidates so that drawContent runs again. drawContent reuses one
 * TextPaint and one Rect and resets the paint at the start of each draw, so per-draw settings such
 * as the overlay mode last only until the next draw.
 */
package com.veldavel.xwidget_pro.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;

import com.veldavel.xwidget_pro.app.AbstractWidget;
import com.veldavel.xwidget_pro.util.StyleUtils;

/**
 * A TextWidget is used to display text on a widget.
 */
public class TextWidget extends WidgetElement {
    
    protected String prefix;
    protected String postfix;

    protected boolean wordWrap;
    /**
     * Any value above 0 turns on an ellipsis at the end of the text; 0 or less lays out without
     * truncation.
     */
    protected int trimming;
    
    //right-to-left text direction
    protected boolean directionRightToLeft;
    protected boolean directionVertical;
    protected boolean upperCase;
    protected boolean upperCaseFirstWord;
    protected boolean stretch;
    protected boolean flatStyleEnabled;
    /**
     * Colour of the flat-style shadow copy, not of the main text, which uses font.color.
     */
    protected int color;
    //text offset of x-axix, 0 means don't offset; minus value means offset leftward
    protected int flatOffsetX;
    //offset of y-axis, 0, means don't offset; minus value means offset upward
    protected int flatOffsetY;
    protected String text;
    protected TextStyle font;
    /**
     * One-based index of the first character to keep from the combined text; 0 turns the range
     * extraction off.
     */
    protected int interceptStart;
    protected int interceptLength;
    
    /**
     * True only when textOverlayMode named a valid PorterDuff.Mode; overlayMode is applied only
     * then.
     */
    protected boolean overlayEnabled2;
    protected PorterDuff.Mode overlayMode;
    
    protected Layout.Alignment vAlign;
    protected Layout.Alignment hAlign;
    
    protected boolean frameEnabled;
    protected int frameSize;
    protected int frameColor;


    public TextWidget(AbstractWidget parent) {
        super(parent);
        color  = Color.argb(75, 255, 255, 255);
        flatStyleEnabled = false;
        flatOffsetX = 0;
        flatOffsetY = 0;
        text = "";
        font = new TextStyle();
        directionRightToLeft = false;
        directionVertical = false;
        vAlign = Layout.Alignment.ALIGN_NORMAL;
        hAlign = Layout.Alignment.ALIGN_NORMAL;
        frameEnabled = false;
        frameSize = 1;
        frameColor = Color.argb(75, 255, 255, 255);
    }

    
    TextPaint textPaint = new TextPaint();
    Rect textBounds = new Rect();
    
    @Override
    public void drawContent(Canvas canvas) {
        super.drawContent(canvas);
        
        // When prefix, text and postfix are all null or empty, nothing is drawn beyond the base
        // content.
        if ((prefix == null || prefix.length() == 0)
                && (postfix == null || postfix.length() == 0)
                && (text == null || text.length() == 0)) {
            return;
        }

        // Resetting clears the colour, flags and transfer mode left from the previous draw,
        // including the overlay mode.
        textPaint.reset();
        textPaint.setSubpixelText(true);
        textPaint.setAntiAlias(true);
        textPaint.setDither(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setFlags(textPaint.getFlags() | Paint.ANTI_ALIAS_FLAG);

        
        //TypeFace
        TextStyle style = getFont();
        if (style != null) {
            textPaint.setTextSize(style.size);
            textPaint.setColor(style.color);
            Typeface typeFace = null;
            if (font.privateFontSrc !=null && !"".equals(font.privateFontSrc)
                    && font.privateFontEnabled) {
                try{
                    typeFace = getParent().loadTypeface(style.privateFontSrc);
                    typeFace = Typeface.create(typeFace, style.style & Typeface.BOLD_ITALIC);
                }catch(RuntimeException e) {
                    //keep whatever typeface was obtained so far
                }
            } else {
                typeFace = Typeface.create(style.family, style.style & Typeface.BOLD_ITALIC);
            }
            // A null typeface leaves in place the default typeface that the reset above restored.
            if (typeFace != null) {
                textPaint.setTypeface(typeFace);
            }
        }
        // Typeface.create received only bits 1 and 2 through the BOLD_ITALIC mask, so underline
        // (4) and strikeout (8) are applied as paint flags. For example, "Bold Underline" gives
        // style 5: the typeface gets 5 & 3 = 1 and the paint gets the underline flag.
        if ((font.style & 4) != 0) {
            textPaint.setFlags(textPaint.getFlags() | Paint.UNDERLINE_TEXT_FLAG);
        }
        if ((font.style & 8) != 0) {
            textPaint.setFlags(textPaint.getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }

        if (text == null) {
            text = "";
        }
        // The case change is written back to the text field, so it persists across draws.
        // upperCaseFirstWord capitalizes the first character and lowercases the rest, e.g. "hELLO
        // wORLD" becomes "Hello world".
        if (upperCase) {
            text = text.toUpperCase();
        } else if(upperCaseFirstWord && text.length() > 0) {
            text = Character.toUpperCase(text.charAt(0))+text.substring(1, text.length()).toLowerCase();
        }
        StringBuilder completeText = new StringBuilder(text);
        if (prefix != null && prefix.length() > 0) {
            completeText.insert(0, prefix);
        }
        if (postfix != null && postfix.length() > 0) {
            completeText.append(postfix);
        }
        Log.d("xwidget", "interceptStart="+interceptStart+"  interceptLength="+interceptLength);
        //substring after_start
        if (interceptLength > 0 && interceptStart > 0) {
            int length = interceptLength;
            if (length > completeText.length()) {
                length = completeText.length();
            }
            if (interceptStart > completeText.length()) {
                return;
            }
            if (interceptStart + length - 1 < completeText.length()) {
                completeText.delete(interceptStart + length - 1, completeText.length());
            }
            completeText.delete(0, interceptStart - 1);
        }
        
        boolean rtl = directionRightToLeft;
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        
        textPaint.getTextBounds(completeText.toString(), 0, completeText.length(), textBounds);
        
        // Without word wrap the layout is made at least 1.2 times the measured text width, so a
        // single line does not break; width 100 and text bounds 150 give 180. With wordWrap the
        // width is the element width less the border cap on both sides.
        int textWidth = (int) Math.max(width, textBounds.width()*1.2);
        if (wordWrap) {
            textWidth = width - border.cap*2;
        }

        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        

        
        TextUtils.TruncateAt trimmingMode = null;
        if (trimming > 0) {
            trimmingMode = TextUtils.TruncateAt.END;
        }
        // The last argument is the ellipsis width, which is the element width minus the integer
        // square root of the font size times 3; size 20 gives (int)4.47 * 3 = 12.
        android.text.StaticLayout layout = new android.text.StaticLayout(
                completeText, 0, completeText.length(), 
                textPaint, textWidth, hAlign, 1.0f, 0.0f,
                false, trimmingMode, width - (int) Math.sqrt(font.size)*3);
        // Left-aligned text starts at the absolute value of descent plus border cap; the hAlign
        // branches below replace this value.
        float textX = Math.abs(fm.descent+border.cap);
        float textY = 0;
        // Centred text is offset by half the free height less half the descent. ALIGN_OPPOSITE
        // puts the layout bottom one border cap and one descent above the bottom edge, and
        // ALIGN_NORMAL starts at the border cap.
        if (vAlign == Layout.Alignment.ALIGN_CENTER) {
            textY = (height - layout.getHeight())/2f;
            if (font.privateFontSrc !=null && !"".equals(font.privateFontSrc)
                    && font.privateFontEnabled) {
                // For a private font whose path contains arial.ttf, the centred offset also adds
                // fm.top - fm.ascent and floor(font.size / 30).
                if (font.privateFontSrc.toLowerCase().indexOf("arial.ttf") > -1) {
                    textY = (height - layout.getHeight())/2f 
                + (fm.top - fm.ascent) 
                + (int) Math.floor(font.size / 30);
                }
            }
            
            textY = textY - fm.descent / 2f;
        } else if (vAlign == Layout.Alignment.ALIGN_OPPOSITE) {
            textY = height - layout.getHeight() - border.cap;
            textY  = textY - fm.descent;            
        } else if (vAlign == Layout.Alignment.ALIGN_NORMAL) {
            textY = border.cap;
            if (font.privateFontSrc !=null && !"".equals(font.privateFontSrc) 
                    && font.privateFontEnabled) {
                if (font.privateFontSrc.toLowerCase().indexOf("arial.ttf") > -1) {
                    textY += (fm.top - fm.ascent);
                }
            }
        }
        
        if (hAlign == Layout.Alignment.ALIGN_CENTER) {
            // layout.getWidth() is the textWidth given to StaticLayout, so a wide layout makes
            // textX negative and the layout's own centring places the line. For example, width 100
            // and layout width 180 give -40, and centring within 180 puts the line centre at 50.
            textX = (width - layout.getWidth())/2f;
            
        } else if (hAlign == Layout.Alignment.ALIGN_OPPOSITE) {
            // Right alignment also pulls the layout in by 1.2 times the descent and by the border
            // cap.
            textX = width - layout.getWidth() - fm.descent*1.2f - border.cap;            
        }

        //draw shadows
        if (flatStyleEnabled && (flatOffsetX | flatOffsetY) != 0) {
            canvas.save();
            canvas.translate(textX+flatOffsetX, textY+flatOffsetY);
            textPaint.setColor(color);
            layout.draw(canvas);
            canvas.restore();
            textPaint.setColor(getFont().color);
        }

        canvas.save();
        canvas.translate(textX, textY);

        // The layout paints with textPaint, so the font colour is set again here after the shadow
        // pass.
        layout.getPaint().setColor(font.color);
        if (overlayEnabled2) {
            // The transfer mode stays on textPaint until the reset at the top of the next draw.
            layout.getPaint().setXfermode(new PorterDuffXfermode(overlayMode));
        }
        layout.draw(canvas);
        canvas.restore();
    }

    @Override
    public void handleEvent(Object obj) {
        // Any non-String event throws ClassCastException from this cast; a null event becomes
        // empty text in setText.
        String text2 = (String)obj;
        setText(text2);
    }
    
    @Override
    public boolean parseAttributes(AttributeSet attributes) {
        super.parseAttributes(attributes);

        // Missing text, prefix or postfix attributes leave these fields null, which drawContent
        // treats as empty.
        text = attributes.getAttributeValue(null, "text");
        postfix = attributes.getAttributeValue(null, "postfix");
        prefix = attributes.getAttributeValue(null, "prefix");
        flatStyleEnabled = attributes.getAttributeBooleanValue(null, "flatStyle.enabled", false);
        color = StyleUtils.parseColor(attributes.getAttributeValue(null, "flatStyle.color"), color);
        flatOffsetX = attributes.getAttributeIntValue(null, "flatStyle.offsetX", 0);
        flatOffsetY = attributes.getAttributeIntValue(null, "flatStyle.offsetY", 0);
        wordWrap = attributes.getAttributeBooleanValue(null, "wordWrap", wordWrap);
        trimming = attributes.getAttributeIntValue(null, "trimming", 0);
        directionRightToLeft = attributes.getAttributeBooleanValue(null, "directionRightToLeft", false);
        directionVertical = attributes.getAttributeBooleanValue(null, "directionVertical", false);
        upperCase = attributes.getAttributeBooleanValue(null, "upperCase", false);
        upperCaseFirstWord = attributes.getAttributeBooleanValue(null, "upperCaseFirstWord", false);
        stretch = attributes.getAttributeBooleanValue(null, "stretch", false);
        interceptStart = attributes.getAttributeIntValue(null, "interceptStart", 0);
        interceptLength = attributes.getAttributeIntValue(null, "interceptLength", 0);
        // A negative start is raised to 0, which disables the range extraction because drawContent
        // needs a start above 0.
        if (interceptStart < 0) {
            interceptStart = 0;
        }
        String s = attributes.getAttributeValue(null, "textOverlayMode");
        try {
            if (s == null) {
                overlayEnabled2 = false;
            } else {
                // valueOf needs the exact enum constant name, such as MULTIPLY; any other name
                // throws IllegalArgumentException and the overlay stays off.
                overlayMode = PorterDuff.Mode.valueOf(s);
                overlayEnabled2 = (overlayMode != null);
            }
        } catch (Exception e) {
            overlayEnabled2 = false;
        }

        // Codes map 0 to centre, 1 to normal and 2 to opposite, and the same mapping is used for
        // vAlign. Any other value keeps the alignment already set, initially ALIGN_NORMAL.
        int horizontalGravity = attributes.getAttributeIntValue(null, "hAlign", 1);
        if (horizontalGravity == 0) hAlign = Layout.Alignment.ALIGN_CENTER;
        if (horizontalGravity == 1) hAlign = Layout.Alignment.ALIGN_NORMAL;
        if (horizontalGravity == 2) hAlign = Layout.Alignment.ALIGN_OPPOSITE;
        

        int verticalGravity = attributes.getAttributeIntValue(null, "vAlign", 1);

        if (verticalGravity == 0) vAlign = Layout.Alignment.ALIGN_CENTER;
        if (verticalGravity == 1) vAlign = Layout.Alignment.ALIGN_NORMAL;
        if (verticalGravity == 2) vAlign = Layout.Alignment.ALIGN_OPPOSITE;

        
        getFont().size = attributes.getAttributeIntValue(null, "font.size", getFont().size);
        String fontStyle = attributes.getAttributeValue(null, "font.style");
        // The style is rebuilt from scratch on every parse. Keywords are matched case-sensitively
        // as substrings, so "BoldItalic" sets both bits.
        getFont().style = Typeface.NORMAL;
        
        if (fontStyle != null) {
            if (fontStyle.contains("Bold")) {
                getFont().style |= Typeface.BOLD;
            }
            if (fontStyle.contains("Italic")) {
                getFont().style |= Typeface.ITALIC;
            }
            //4: underline, 8: strikeout
            if (fontStyle.contains("Underline")) {
                getFont().style |= 4;
            }
            if (fontStyle.contains("Strikeout")) {
                getFont().style |= 8;
            }
        }
        // Without a font.fill.color attribute the text is opaque black.
        getFont().color = StyleUtils.parseColor(attributes.getAttributeValue(null, "font.fill.color"), 0xff000000);
        getFont().family = attributes.getAttributeValue(null, "font.family");
        getFont().privateFontSrc = attributes.getAttributeValue(null, "font.privateFont.src");
        getFont().privateFontEnabled = attributes.getAttributeBooleanValue(null, "font.privateFont.enabled", false);
        
        
        frameEnabled = attributes.getAttributeBooleanValue(null, "textFrame.enabled", false);
        frameSize = attributes.getAttributeIntValue(null, "textFrame.size", 1);
        frameColor = StyleUtils.parseColor(attributes.getAttributeValue(null, "textFrame.color"), 0xFFFFFFFF);

        // The text frame is expressed through the shadow effect, with softness tenths of the size,
        // e.g. size 3 gives 0.3.
        if (frameEnabled) {
            // These assignments run after super.parseAttributes, so with the frame enabled they
            // replace any shadow settings read by the base class.
            effects.shadow.enabled = true;
            effects.shadow.color = frameColor;
            effects.shadow.distance = 0;
            effects.shadow.direction = 0;
            effects.shadow.opacity = 1.0f;
            effects.shadow.softness = (float) (frameSize * 0.1);
        }
        return false;
    }

    public TextStyle getFont() {
        // Recreates the style if it was cleared, so callers never receive null from here.
        if (font == null) {
            font = new TextStyle();
        }
        return font;
    }

    public void setText(String newText) {
        if (newText == null) {
            newText = "";
        }
        // The comparison is against the stored text, which drawContent may already have rewritten
        // to upper case.
        if (newText.equals(text)) return;
        text = newText;
        invalidate();
    }
    @Override
    public String getTagName() {
        return "text";
    }
}
