/*
 * Draws a month calendar on a canvas: an optional row of weekday labels, then a grid of seven
 * columns and six rows holding the shown month's days and, if enabled, faded days of the months
 * before and after. The shown date is today's date moved by monthOffset days. goNextMonth,
 * goPrevMonth, goToday, onCommand and handleEvent change that offset, then invalidate the view and
 * notify a refresh. drawContent then rebuilds the whole grid from the device clock on every draw.
 * parseAttributes loads fonts, colours, labels, padding and the today marker image from layout
 * attributes, and loadBitmap keeps decoded images in a map shared by every instance.
 */
package com.veldavel.xwidget_pro.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.TextPaint;
import android.text.format.Time;
import android.util.AttributeSet;

import com.veldavel.xwidget_pro.app.AbstractWidget;
import com.veldavel.xwidget_pro.core.AppSettings;
import com.veldavel.xwidget_pro.util.StyleUtils;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CalendarWidget extends WidgetElement {
	/**
	 * Font for the day numbers; drawContent overwrites its color for every cell, so only size,
	 * family, style and private font persist between draws.
	 */
	protected TextStyle daysFont= new TextStyle();
	protected TextStyle weekFont= new TextStyle();
	protected Layout.Alignment daysVAlign=Layout.Alignment.ALIGN_CENTER;
	protected Layout.Alignment daysHAlign=Layout.Alignment.ALIGN_CENTER;
	
	/**
	 * Date reached by adding monthOffset to today, filled in by drawContent with shownMonth in
	 * 1-12; handleEvent compares against these to skip redundant redraws.
	 */
	int shownYear;
	int shownMonth;
	int shownDay;
	int dayOfWeek;//(Number)
	int maxDay;//(1-31)
	/**
	 * Column of day 1 with 0 = Sunday, so it is also the grid index where day 1 is placed.
	 */
	int firstWeekday;//(0-6)
	
	/**
	 * Clock date sampled at the start of each draw, with the month in 1-12.
	 */
	int todayYear;//(Number)
	int todayMonth;//(Number)
	int todayDay;//(Number)
	
	boolean twoDigitDays=false;
	boolean enabledTodayBrackets=true;
	boolean enabledTodayColor=false;
	boolean enabledWeekText=true;
	boolean showNearMonthDays=false;
	/**
	 * One comma-separated label per column starting on Sunday; parseAttributes replaces it and
	 * rebuilds weekTexts, falling back to a string resource when the attribute is absent.
	 */
	String weekText="S,M,T,W,T,F,S";
	Calendar calendar=null;
	
	
	int weekendColor=Color.argb(255, 255, 0, 0);
	int weekDayColor=Color.argb(255, 0, 0, 0);
	int todayColor=Color.argb(255, 255, 0, 0);
	/**
	 * Pixel height of the label row; the day grid starts below it only when enabledWeekText is
	 * set.
	 */
	int weekHeight=19;
	
	/**
	 * Passed as the opacity to drawText for near-month days; values below 1 scale the text
	 * colour's alpha.
	 */
	float nearMonthOpacity=0.3f;
	/**
	 * Zero shows the month containing today; goToday resets it and handleEvent may replace it.
	 */
	int monthOffset=0;
	
	/**
	 * When non-empty, this image marks today's cell, sized todayImageWidth by todayImageHeight and
	 * placed at the cell's top-left corner plus the offsets and daysPadding. todayImageInBack
	 * draws it before the numbers, otherwise after them.
	 */
	String todayImageSrc="";
	int todayImageOffsetX=0;
	int todayImageOffsetY=0;
	int todayImageWidth=50;
	int todayImageHeight=50;
	boolean todayImageInBack=false;
	/**
	 * Set by the first drawContent; until then handleEvent returns without redrawing when the
	 * offset is unchanged.
	 */
	boolean calendarReady=false;
	
	Rect daysPadding=new Rect();
	Rect weekPadding=new Rect();
	TextPaint textPaint=new TextPaint();
	Rect textRect=new Rect();
	List weekTexts;
	/**
	 * Advances the shown month by one, then redraws and notifies refresh listeners.
	 */
	public void goNextMonth() {
		Calendar cal=Calendar.getInstance();
		cal.setTimeInMillis(calendar.getTimeInMillis());
		cal.add(Calendar.DATE, monthOffset);
		cal.add(Calendar.MONTH, +1);
		long diff=cal.getTimeInMillis()-calendar.getTimeInMillis();
		// The offset is in days because drawContent adds it to today's day of month. The step is
		// measured from the date held in calendar moved by monthOffset, e.g. Jan 31 plus one month
		// lands on Feb 28 or 29. Rounding keeps a daylight saving hour from costing a day.
		monthOffset=(int)Math.round(diff/(1000.0*60*60*24));
		// invalidate leads to drawContent, which applies the new offset to the current date.
		invalidate();
		RefreshSuccessListener.notifyRefresh();
	}
	/**
	 * Mirror of goNextMonth one month back; from Mar 31 it lands on Feb 28 in a non-leap year, so
	 * the offset shrinks by 31 days.
	 */
	public void goPrevMonth() {
		Calendar cal=Calendar.getInstance();
		cal.setTimeInMillis(calendar.getTimeInMillis());
		cal.add(Calendar.DATE, monthOffset);
		cal.add(Calendar.MONTH, -1);
		long diff=cal.getTimeInMillis()-calendar.getTimeInMillis();
		monthOffset=(int)Math.round(diff/(1000.0*60*60*24));
		invalidate();
		RefreshSuccessListener.notifyRefresh();
	}
	/**
	 * Clearing the offset makes the next draw show the month containing today.
	 */
	public void goToday() {
		monthOffset=0;
		invalidate();
		RefreshSuccessListener.notifyRefresh();
	}
	
	protected int nearMonthColor=Color.argb(75, 255, 255, 255);
	protected boolean dirty=false;
	protected int cachedYear=0,cachedMonth=0;

	/**
	 * The reference calendar is captured once here, and weekTexts is split from the default labels
	 * so drawing works before parseAttributes runs.
	 */
	public CalendarWidget(AbstractWidget parent) {
		super(parent);
		this.calendar=Calendar.getInstance();
		this.weekTexts=Arrays.asList(weekText.split(","));
	}
	@Override
	public String getTagName() {
		return "cal";
	}

	@Override
	public void drawContent(Canvas canvas) {
		super.drawContent(canvas);
		// Day rows start below the label row only when labels are shown.
		int startY=enabledWeekText?weekHeight:0;
		// Today is read from the device clock on every draw, so the grid follows the date without
		// any stored state.
		Calendar c=Calendar.getInstance();
		c.setTime(new Date(System.currentTimeMillis()));
		this.todayYear=c.get(Calendar.YEAR);
		todayMonth=c.get(Calendar.MONTH)+1;
		todayDay=c.get(Calendar.DAY_OF_MONTH);
		
		calendarReady=true;
		// Adding the offset to the day of month lets Calendar roll over months and years, e.g. Jan
		// 20 with offset 31 becomes Feb 20.
		c.set(Calendar.DATE, c.get(Calendar.DAY_OF_MONTH)+monthOffset);
		this.shownYear=c.get(Calendar.YEAR);
		this.shownMonth=c.get(Calendar.MONTH)+1;
		this.shownDay=c.get(Calendar.DAY_OF_MONTH);
		// Length of the shown month, e.g. 28 for a non-leap February.
		maxDay=c.getActualMaximum(Calendar.DAY_OF_MONTH);
		// Moving to day 1 gives the weekday on which the grid starts.
		c.set(Calendar.DAY_OF_MONTH, 1);
		firstWeekday=c.get(Calendar.DAY_OF_WEEK)-1;//DAY_OF_WEEK 1-7, 1=Sunday
		
		// Six rows of seven cells give 42 slots; a 31-day month starting on Saturday uses cells 6
		// to 36.
		String[] dateArr=new String[42];
		for(int i=0;i<42;i++){
			dateArr[i]="";
		}
		int dateIndex=1;
		int dateItemIndex=firstWeekday;
		// -9999 means today has not been found in the grid.
		int todayIndex=-9999;
		int todayPos=-9999;

		// Background pass: the today image is drawn before any day text so the numbers paint over
		// it; dateArr is filled here only to locate today's cell.
		if(todayImageSrc!=null&&!"".equals(todayImageSrc)&&todayImageInBack){
			dateItemIndex=firstWeekday;
			dateIndex=1;
			while(dateItemIndex<42){
				dateArr[dateItemIndex]=""+dateIndex;
				dateIndex++;
				dateItemIndex++;
				if(dateIndex>maxDay)break;
			}
			int y=startY;
			int dx=width/7;
			int dy=(height-startY)/7;
			for(int b=0;b<6;b++)for(int v=0;v<7;v++){
				int item=v+b*7;
				// Only indices holding the shown month's days are read, so parseInt always gets a
				// filled label.
				if(item>=firstWeekday&&item<firstWeekday+maxDay){
					int d=Integer.parseInt(dateArr[item]);
					String dstr=dateArr[item];
					if(dstr!=""){
						c.set(shownYear,shownMonth-1,d);
						if(shownYear==todayYear&&shownMonth==todayMonth&&dstr.equals(""+todayDay)){
							todayPos=v*dx;
							todayIndex=b*dy+y;
						}
					}
				}
			}
			// The image is drawn only when today lies in the shown month.
			if(todayPos!=-9999&&todayIndex!=-9999){
				Bitmap img=this.loadBitmap(todayImageSrc,null);
				if(img!=null){
					canvas.drawBitmap(img,new Rect(0,0,img.getWidth(),img.getHeight()),
							new Rect(todayImageOffsetX+todayPos+daysPadding.left,
							todayImageOffsetY+todayIndex+daysPadding.top,
							todayPos+todayImageOffsetX+todayImageWidth+daysPadding.left,
							todayIndex+todayImageOffsetY+todayImageHeight+daysPadding.top),
							null);
				}
				
			}
		}
		// Reset so that the foreground image below is placed only from positions found by the text
		// passes.
		todayPos=-9999;
		todayIndex=-9999;
		// Stepping from day 1 back one day lands on the last day of the previous month, whose
		// length seeds the backward count into the leading cells.
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.add(Calendar.DATE, -1);
		int dayCount=c.getActualMaximum(Calendar.DAY_OF_MONTH);
		TextStyle daysFont=getDaysFont();
		// Cell size for the text passes, e.g. width 210 with daysPadding.right 0 gives 30 px
		// columns.
		int gridWidth=(width-daysPadding.right)/7;
		int gridHeight=(height-startY-daysPadding.bottom)/7;
		// Leading cells run backward from the column before day 1 with the previous month's last
		// days, e.g. firstWeekday 3 and a 30-day previous month give 28, 29 and 30 in cells 0 to
		// 2.
		for(int p=firstWeekday-1;p>=0;p--){
			dateArr[p]=""+dayCount;
			String dstr=dateArr[p];
			int b=p/7;
			int v=p%7;
			
			// The month index here can be -1 for a January view; Calendar's lenient set rolls it
			// into December of the previous year.
			c.set(shownYear,shownMonth-1-1,dayCount);
			dayOfWeek=c.get(Calendar.DAY_OF_WEEK);// (1 Sunday, 7 Saturday)
			daysFont.color=(dayOfWeek==Calendar.SUNDAY||dayOfWeek==Calendar.SATURDAY)?weekendColor:weekDayColor;
			
			// Today can fall in these cells when the offset shows the month after the current one.
			if(c.get(Calendar.YEAR)==todayYear&&c.get(Calendar.MONTH)+1==todayMonth&&dstr.equals(""+todayDay)){
				todayPos=v*gridWidth;
				todayIndex=b*gridHeight+startY;
				if(enabledTodayColor)daysFont.color=todayColor;
				if(enabledTodayBrackets)dstr="["+dstr+"]";
			}
			// todayPos is recorded even when near-month days are hidden, so the foreground image
			// can still mark such a cell.
			if(showNearMonthDays){
				drawText(canvas,dstr,
						daysFont,daysHAlign,daysVAlign,
						v*gridWidth+daysPadding.left,
						startY+b*gridHeight+daysPadding.top,
						gridWidth-weekPadding.right,
						gridHeight-weekPadding.bottom,
						nearMonthOpacity);
			}
			dayCount--;
		}
		dayCount=1;
		// Trailing cells after the last day count up from 1 in the next month; a month index of 12
		// rolls into January of the next year.
		int offset=firstWeekday+maxDay;
		for(int b=offset;b<42;b++){
			dateArr[b]=""+dayCount;
			String dstr=dateArr[b];
			int y=b/7;
			int v=b%7;
			c.set(shownYear,shownMonth-1+1,dayCount);
			dayOfWeek=c.get(Calendar.DAY_OF_WEEK);// (1 Sunday, 7 Saturday)
			daysFont.color=(dayOfWeek==Calendar.SUNDAY||dayOfWeek==Calendar.SATURDAY)?weekendColor:weekDayColor;
			
			if(c.get(Calendar.YEAR)==todayYear&&c.get(Calendar.MONTH)+1==todayMonth&&dstr.equals(""+todayDay)){
				todayPos=v*gridWidth;
				todayIndex=y*gridHeight+startY;
				if(enabledTodayColor)daysFont.color=todayColor;
				if(enabledTodayBrackets)dstr="["+dstr+"]";
				
			}
			if(showNearMonthDays){
				drawText(canvas,dstr,
						daysFont,daysHAlign,daysVAlign,
						v*gridWidth+daysPadding.left,
						startY+y*gridHeight+daysPadding.top,
						gridWidth-weekPadding.right,
						gridHeight-weekPadding.bottom,
						nearMonthOpacity);
			}
			dayCount++;
		}
		//*********filling main month**********************
		dateIndex=1;
		dateItemIndex=firstWeekday;

		while(dateItemIndex<42){
			dateArr[dateItemIndex]=""+dateIndex;
			dateIndex++;
			dateItemIndex++;
			if(dateIndex>maxDay)break;
		}
		// Labels use width/7 columns with no padding, and columns past the number of given labels
		// stay empty.
		if(this.enabledWeekText){
			int dx=width/7;
			try {
				TextStyle weekFont=getWeekFont();
				for(int i=0;i<7;i++){
					if(this.weekTexts.size()>i)
					drawText(canvas,(String)weekTexts.get(i),
							weekFont,daysHAlign,daysVAlign,
							i*dx, 0,
							dx, weekHeight,  1.0f );
				}
			} catch (Exception e) {

				e.printStackTrace();
			}
		}
		// Saturday and Sunday take weekendColor; today's cell may switch to todayColor and gain
		// brackets, e.g. 14 becomes [14].
		for(int i=0;i<6;i++)for(int j=0;j<7;j++){
			int item=j+i*7;
			if(item>=firstWeekday&&item<firstWeekday+maxDay){
				int d=Integer.parseInt(dateArr[item]);
				String dstr=dateArr[item];
				if(dstr!=""){
					c.set(shownYear,shownMonth-1,d);
					dayOfWeek=c.get(Calendar.DAY_OF_WEEK);// (1 Sunday, 7 Saturday)
					daysFont.color=(dayOfWeek==Calendar.SUNDAY||dayOfWeek==Calendar.SATURDAY)?weekendColor:weekDayColor;
					
					if(shownYear==todayYear&&shownMonth==todayMonth&&dstr.equals(""+todayDay)){
						todayPos=j*gridWidth;
						todayIndex=i*gridHeight+startY;
						if(enabledTodayColor)daysFont.color=todayColor;
						if(enabledTodayBrackets)dstr="["+dstr+"]";
						
					}
					drawText(canvas,dstr,
							daysFont,daysHAlign,daysVAlign,
							j*gridWidth+daysPadding.left,
							i*gridHeight+startY+daysPadding.top,
							gridWidth-weekPadding.right,
							gridHeight-weekPadding.bottom,
							1.0f);
				}
			}
		}

		//***********today's date*********************
		if(todayImageSrc!=null&&!"".equals(todayImageSrc)&&todayPos!=-9999&&todayIndex!=-9999&&todayImageInBack==false){
			Bitmap img=this.loadBitmap(todayImageSrc,null);
			if(img!=null){
				canvas.drawBitmap(img,new Rect(0,0,img.getWidth(),img.getHeight()),
						new Rect(todayImageOffsetX+todayPos+daysPadding.left,
						todayImageOffsetY+todayIndex+daysPadding.top,
						todayPos+todayImageOffsetX+todayImageWidth+daysPadding.left,
						todayIndex+todayImageOffsetY+todayImageHeight+daysPadding.top),
						null);
			}
			
		}
	
	}
	/**
	 * Draws one line of text at the horizontal centre of the box starting at l,t and sized rwidth
	 * by rheight, so the paint's text alignment applies around that centre. Vertical placement
	 * comes from vAlign. The shared textPaint is reset first so no setting carries over between
	 * calls.
	 */
	public void drawText(Canvas c, String text,
			TextStyle textStyle, Layout.Alignment align,Layout.Alignment vAlign,float l, float t,
			int rwidth,int rheight,
			float opacity ){
		
		if(text==null||text.length()==0)return;
		textPaint.reset();
		textPaint.setSubpixelText(true);
		textPaint.setAntiAlias( true );
		textPaint.setDither( true );
		textPaint.setStyle( Paint.Style.FILL );
		textPaint.setStyle( Paint.Style.FILL_AND_STROKE );
		textPaint.setTextAlign(StyleUtils.toPaintAlign(align));
		
		textPaint.setFlags( textPaint.getFlags( ) | Paint.ANTI_ALIAS_FLAG );
		if(textStyle!=null){
			 textPaint.setTextSize( textStyle.size);
			// Opacity of 1 or more uses the style colour unchanged; lower values scale its alpha
			// through StyleUtils.withAlpha.
			textPaint.setColor(opacity>=1?textStyle.color:StyleUtils.withAlpha(textStyle.color,opacity) );
			 Typeface font= null;
			// A private font is loaded through the parent widget and restyled; a RuntimeException
			// leaves font null, so the reset paint keeps its default typeface.
			if(textStyle.privateFontSrc!=null&&!"".equals(textStyle.privateFontSrc)&&textStyle.privateFontEnabled){
				try{
					font=getParent().loadTypeface(textStyle.privateFontSrc);
					font= Typeface.create(
							font, textStyle.style );
				}
				catch( RuntimeException e ){
				}
			}else{
				font= Typeface.create( textStyle.family, textStyle.style );
				
			}
			if(font!=null)textPaint.setTypeface(font);
			// style bit 4 underlines, bit 8 strikes through
			if((textStyle.style & 4) != 0){
				textPaint.setFlags(textPaint.getFlags()|Paint.UNDERLINE_TEXT_FLAG);
			}
			if((textStyle.style & 8) != 0){
				textPaint.setFlags(textPaint.getFlags()|Paint.STRIKE_THRU_TEXT_FLAG);
			}
		}
		Rect rect=new Rect(Math.round(l), Math.round(t),Math.round(l+rwidth),Math.round(t+rheight));
		
		Paint.FontMetricsInt fm = textPaint.getFontMetricsInt();   
	
		// Centres the glyph extent from fm.top to fm.bottom in the box, e.g. a box from 0 to 30
		// with top -20 and bottom 5 gives (30+0-5+20)/2 = 22.
		int baseline = (rect.bottom + rect.top - fm.bottom - fm.top) / 2;  
		switch (vAlign) {
        case ALIGN_CENTER:
            baseline = (rect.bottom + rect.top - fm.bottom - fm.top) / 2;  
            break;
            
        case ALIGN_OPPOSITE:
            // Opposite alignment puts the baseline on the box bottom, so descenders spill below
            // it.
            baseline = rect.bottom;
            break;

        case ALIGN_NORMAL:
            baseline = rect.centerY() + ((fm.bottom)/2);
            break;
        }
		c.drawText(text, rect.centerX(), baseline, textPaint);
		
	}

	/**
	 * Derives monthOffset from the time that AppSettings reports: its difference from now in the
	 * configured time zone, in whole days. If the offset is unchanged, it redraws only after a
	 * first draw and only when that time's date differs from the shown date.
	 */
	@Override
	public void handleEvent(Object event) {
		// Without a core there is no time source, so nothing changes.
		if(core==null)return;
		
		if(core instanceof AppSettings){
			AppSettings cw=(AppSettings)core;
			
			Time t=AppSettings.getCurrentTime();
			
			Calendar calendar=Calendar.getInstance();
			calendar.setTimeInMillis(t.toMillis(true) );
			
			Time today=new Time(cw.timeZone.getTimezone());
			today.setToNow();
			
			Calendar calendar2=Calendar.getInstance();
			calendar2.setTimeInMillis(today.toMillis(true) );
			long diff=calendar.getTimeInMillis()-calendar2.getTimeInMillis();
			// Integer division truncates toward zero, so a difference of 1.5 days gives 1 and -1.5
			// days gives -1.
			int newMonthOffset=(int)(diff/(86400*1000));

			if(newMonthOffset!=this.monthOffset){
				monthOffset=newMonthOffset;
			}else{
				if(!this.calendarReady)return;
				// Time.month is 0-based, hence the +1 to match shownMonth.
				if(t.year==this.shownYear&&(t.month+1)==this.shownMonth&&t.monthDay==this.shownDay)return;

			}
			invalidate();
			RefreshSuccessListener.notifyRefresh();
		}

	}
	/**
	 * Maps command names to navigation; unknown names are ignored, and value is unused.
	 */
	@Override
	public void onCommand(String name, String value) {
		if(name==null)return;
		if(name.equals("GoNextMonth")){
			goNextMonth();
		}
		if(name.equals("GoPrevMonth")){
			goPrevMonth();
		}
		if(name.equals("GoToday")){
			goToday();
		}
	}
	@Override
	public boolean parseAttributes(AttributeSet attrs) {
		super.parseAttributes(attrs);
		
		// Sizes keep their current values when absent, while colours without an attribute fall
		// back to black.
		this.getDaysFont().size= (int)attrs.getAttributeIntValue( null,"daysFont.size", this.getDaysFont().size );
		attrs.getAttributeValue( null, "daysFont.style" );
		// weekDayColor also becomes the days font colour, and drawContent recolours each cell from
		// it.
		this.weekDayColor=StyleUtils.parseColor( attrs.getAttributeValue( null, "daysFont.fill.color" ),Color.BLACK );
		this.getDaysFont().style=StyleUtils.parseFontStyle(attrs.getAttributeValue( null, "daysFont.style" ));
		this.getDaysFont().color=this.weekDayColor;
		this.getDaysFont().family= attrs.getAttributeValue( null, "daysFont.family" );
		this.getDaysFont().privateFontSrc= attrs.getAttributeValue( null, "daysFont.privateFont.src" );
		this.getDaysFont().privateFontEnabled= attrs.getAttributeBooleanValue( null, "daysFont.privateFont.enabled" ,false);
		

		this.getWeekFont().size= (int)attrs.getAttributeIntValue( null,"weekFont.size", this.getWeekFont().size );
		this.getWeekFont().color= StyleUtils.parseColor( attrs.getAttributeValue( null, "weekFont.fill.color" ),Color.BLACK );
		this.getWeekFont().style=StyleUtils.parseFontStyle(attrs.getAttributeValue( null, "weekFont.style" ));
		this.getWeekFont().family= attrs.getAttributeValue( null, "weekFont.family" );
		this.getWeekFont().privateFontSrc= attrs.getAttributeValue( null, "weekFont.privateFont.src" );
		this.getWeekFont().privateFontEnabled= attrs.getAttributeBooleanValue( null, "weekFont.privateFont.enabled" ,false);
		

		this.daysHAlign=StyleUtils.toLayoutAlignment( attrs.getAttributeIntValue( null, "daysHAlign",0 ));
		this.daysVAlign=StyleUtils.toLayoutAlignment( attrs.getAttributeIntValue( null, "daysVAlign",0 ));
		this.twoDigitDays=attrs.getAttributeBooleanValue( null, "twoDigitDays" ,false);
		this.enabledTodayBrackets=attrs.getAttributeBooleanValue( null, "enabledTodayBrackets" ,true);
		this.enabledTodayColor=attrs.getAttributeBooleanValue( null, "enabledTodayColor" ,this.enabledTodayColor);
		this.weekendColor=StyleUtils.parseColor( attrs.getAttributeValue( null, "daysWeekEndColor" ),this.weekendColor );
		this.todayColor=StyleUtils.parseColor( attrs.getAttributeValue( null, "todayColor" ),this.todayColor );
		this.enabledWeekText=attrs.getAttributeBooleanValue( null, "enabledWeekText" ,this.enabledWeekText);
		this.weekHeight=(int)attrs.getAttributeIntValue( null, "weekHeight",this.weekHeight);
		this.weekText= attrs.getAttributeValue( null, "weekText" );
		if(weekText==null){
			weekText= RefreshSuccessListener.getContext().getString(com.veldavel.xwidget_pro.R.string.weekText);
		}
		// Splitting again here keeps drawing in step with the new labels.
		this.weekTexts=Arrays.asList(this.weekText.split(","));
		this.showNearMonthDays=attrs.getAttributeBooleanValue( null, "showNearMonthDays" ,this.showNearMonthDays);
		this.nearMonthOpacity=attrs.getAttributeFloatValue( null,"nearMonthDaysOpacity", this.nearMonthOpacity );

		// May be null when absent; drawContent checks for null before using it.
		this.todayImageSrc=attrs.getAttributeValue( null, "todayImage.Src" );
		this.todayImageOffsetX=(int)attrs.getAttributeIntValue( null, "todayImageOffsetX", 0 );
		this.todayImageOffsetY=(int)attrs.getAttributeIntValue( null, "todayImageOffsetY", 0 );
		this.todayImageWidth=(int)attrs.getAttributeIntValue( null, "todayImage.width",this.todayImageWidth );
		this.todayImageHeight=(int)attrs.getAttributeIntValue( null,  "todayImage.height",this.todayImageHeight );
		this.todayImageInBack=attrs.getAttributeBooleanValue( null, "todayImageInBack" ,false);
		
		// Both rectangles are parsed by StyleUtils.parseRect; daysPadding moves the cells, and
		// weekPadding shrinks each cell's text box.
		this.daysPadding=StyleUtils.parseRect(attrs.getAttributeValue( null, "days.padding" ));
		this.weekPadding=StyleUtils.parseRect(attrs.getAttributeValue( null, "daysPadding" ));


		return false;
	}
	/**
	 * Recreates the style if it was cleared, so callers never get null.
	 */
	public TextStyle getDaysFont(){
		if(daysFont==null)this.daysFont=new TextStyle();
		return daysFont;
	}
	
	public TextStyle getWeekFont(){
		if(weekFont==null)this.weekFont=new TextStyle();
		return weekFont;
	}
	
	/**
	 * Static map shared by every CalendarWidget and keyed by the parent's resolved path; nothing
	 * in this class removes entries.
	 */
	public static Map bitmapCache=new HashMap( );
	protected Bitmap loadBitmap( String src, BitmapFactory.Options options ){
		
		Bitmap res =(Bitmap)bitmapCache.get(getParent().resolvePath(src));
		
		// A recycled bitmap is reloaded and replaces its entry; a failed load returns null and
		// leaves the old entry.
		if(res==null||res.isRecycled()){
			res=getParent().loadBitmap( src, options );
			if(res!=null){
				bitmapCache.put(getParent().resolvePath(src), res);
			}
		}
		
		return res;
	}

}
