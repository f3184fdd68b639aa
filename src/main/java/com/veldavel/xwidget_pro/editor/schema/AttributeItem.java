/*
 * Represents one editable property row in an attribute list. It picks a row layout from its type
 * string, binds the title, value and summary, and opens a matching editor when the row is clicked:
 * a checkbox toggle, color picker, image or file chooser, label editor, time-zone list, choice
 * list or text box. Values are read from and written to the editor object from
 * ObjectEditor.getInstance() under the item's key, and the default value is used when nothing is
 * stored. Every edit ends in commitValue, which stores or removes the property, commits, notifies
 * the change listener and refreshes the value text. The listener classes in this package keep a
 * reference back to the item and call setValue or commitValue when their dialogs or buttons fire.
 */
package com.veldavel.xwidget_pro.editor.schema;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.veldavel.xwidget_pro.R;
import com.veldavel.xwidget_pro.core.BaseCore;
import com.veldavel.xwidget_pro.editor.ColorPickerDialog;
import com.veldavel.xwidget_pro.editor.EditorManager;
import com.veldavel.xwidget_pro.editor.FileSelectorDialog;
import com.veldavel.xwidget_pro.editor.LabelEditDialog;
import com.veldavel.xwidget_pro.editor.ObjectEditor;
import com.veldavel.xwidget_pro.util.StyleUtils;
import com.veldavel.xwidget_pro.util.TimeZoneEntry;

import java.io.FileFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Implements the checkbox and seek bar callbacks itself, and its bool and seek rows register this
 * instance directly.
 */
public class AttributeItem extends BaseAttributeItem implements CompoundButton.OnCheckedChangeListener , SeekBar.OnSeekBarChangeListener{
	/**
	 * This field is separate from getKey(). For file attributes it holds the pattern list, such as
	 * *.png;*.jpg;, that ExtensionFileFilter searches. When it is null, the file chooser gets no
	 * filter.
	 */
	String key;
	/**
	 * Raw list of ChoiceItem. Its order matches the labels shown in choice dialogs, and listeners
	 * look entries up by dialog position.
	 */
	List choices;
	private String summary;
	/**
	 * Decides the row layout in createView and the editor opened by handleClick; setType turns
	 * null into "String".
	 */
	String type;
	/**
	 * Either a bare attribute key, which requires the value "true", or "key=v1;v2", which requires
	 * one of the listed values.
	 */
	private String dependency;
	private String range;
	private boolean multiLine;
	private AttributeChangeListener changeListener;
	private String subType;
	private boolean readOnly;
	private boolean enabled;
	/**
	 * Together with min, this bounds number stepping and the seek bar; the constructor starts them
	 * at the full int range.
	 */
	private int max;
	private int min;
	private boolean allowEmpty;
	private AttributeGroup group;
	String[] choiceLabels;
	private TextView valueView;
	private TextView nameView;
	private TextView summaryView;
	private ObjectEditor settings;
	private Context context;
	private String defaultValue;
	String defaultExtensions="*.png;*.jpg;*.jpeg;*.bmp;";
	/**
	 * Holds the text box only while a value dialog built by the edit path is open;
	 * ListConfirmListener and TextCancelListener read it and set it back to null.
	 */
	EditText editText;
	public AttributeItem(Context context,String key, String title) {
		super(key, title);
		this.settings=ObjectEditor.getInstance();
		this.defaultValue="";
		this.enabled=true;
		this.context=context;
		this.max=Integer.MAX_VALUE;
		this.min=Integer.MIN_VALUE;
		
	}

	public int getMax() {
		return max;
	}

	public int getMin() {
		return min;
	}

	public void setChangeListener(AttributeChangeListener changeListener) {
		this.changeListener = changeListener;
	}

	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * A recycled view is reused rather than inflated again.
	 */
	public View createBoolView(View view,LayoutInflater inflater){
		if(view==null)
			view=inflater.inflate(R.layout.attribute_bool_item, null);
		CheckBox checkBox=(CheckBox)view.findViewById(R.id.checkBox);
		// The listener is detached before setChecked so that binding a recycled row does not fire
		// onCheckedChanged and write the value back. It is attached again afterwards.
		checkBox.setOnCheckedChangeListener(null);
		checkBox.setChecked(getBoolValue());
		checkBox.setOnCheckedChangeListener(this);
		// A focusable checkbox inside a list row would take clicks away from the row, so
		// handleClick would not receive them.
		checkBox.setFocusable(false);
		return view;
	}
	
	/**
	 * The chooser opens in the editor manager's folder path, and the same folder is passed to the
	 * dismiss listener.
	 */
	private void showFileChooser(FileFilter filter){
		String folder=EditorManager.getInstance().getFolderPath();
		FileSelectorDialog selector=new FileSelectorDialog(context, folder, filter);
		selector.setOnDismissListener(new ChooserDismissListener(this,folder));
		selector.show();
	}
	
	@Override
	protected View createView(View view, LayoutInflater inflater){
		
		
		// Only the seek, bool and int/float types have layouts of their own; every other type uses
		// the basic row.
		if("seek".equals(getType()))
			view=createSeekView(view,inflater);
		else if("bool".equals(getType()))
			view=createBoolView(view, inflater);
		else if("int".equals(type)||"float".equals(type))
			view=this.createNumberView(view, inflater);
		else{
			if(view==null)
				view=inflater.inflate(R.layout.attribute_basic_item, null);
			
		}
		bindViews(view);
		
		
		// enabled only while the attribute it depends on holds one of the listed values
		if(this.getDependency()!=null){
			String key=getDependency();
			String value="true";
			// An '=' at index 0 is treated as part of a bare key. For "mode=a;b", key becomes
			// "mode" and value becomes "a;b", so the row is enabled only while mode holds a or b.
			if(getDependency().indexOf('=')>0){
				String[] vals=getDependency().split("=");
				key=vals[0].trim();
				value=vals[1].trim();
				
			}
			// If the referenced attribute is not in the group, enabled keeps whatever value it had
			// before.
			AttributeItem item=group.findAttribute(key);
			if(item!=null){
				String attrValue=item.getValue();
				String[] vs=value.split(";");
				enabled=false;
				for(String v:vs){
					if(v.equals(attrValue)){
						enabled=true;
						break;
					}
				}
			}
			
		}
		view.setEnabled(this.isEnabled());
		// Every row layout root is cast to ViewGroup so that its direct children can follow the
		// row's enabled state.
		ViewGroup vg=(ViewGroup)view;
		for(int n=0;n<vg.getChildCount();n++)
			vg.getChildAt(n).setEnabled(view.isEnabled());
		return view;
	}

	/**
	 * Each lookup may return null because the row layouts do not all contain every text view.
	 */
	void bindViews(View view){
		nameView=(TextView)view.findViewById(R.id.text_attr_name);
		if(nameView!=null)
			nameView.setText(getTitle());
		valueView=(TextView)view.findViewById(R.id.text_attr_value);
		if(valueView!=null){
			valueView.setText(getDisplayValue());
			// A color row paints the value cell in the color itself and inverts the text color for
			// contrast.
			if("color".equals(type)){
				int c=StyleUtils.parseColorOrBlack(this.getValue());
				valueView.setBackgroundColor(c);
				valueView.setTextColor(StyleUtils.invertColor(c, false));
			}
		}
		summaryView=(TextView)view.findViewById(R.id.text_attr_summary);
		if(summaryView!=null)
			summaryView.setText(summary);
	}
	
	/**
	 * A null or unparseable value gives 0f.
	 */
	public float getFloatValue(){
		String v=this.getValue();
		if(v==null)
			return 0f;
		try{
			return Float.parseFloat(v);
		}catch(NumberFormatException e){
			return 0f;
		}
	}
	/**
	 * Shows the label of the choice whose value equals the stored value; for example, the value
	 * "1" with the choice ("1", "One") displays "One". When nothing matches, the raw value is
	 * shown.
	 */
	private CharSequence getDisplayValue() {
		String v=getValue();
		if(this.choices!=null&&choices.size()>0){
			for(ChoiceItem ci:(List<ChoiceItem>)choices){
				if(ci.value!=null&&ci.value.equals(v))
					return ci.label;
			}
		}
		return getValue();
	}

	/**
	 * Only "true", in any letter case, gives true; the empty default gives false.
	 */
	public boolean getBoolValue(){
		return Boolean.parseBoolean(this.getValue());
	}
	
	/**
	 * Non-integers such as "1.5" give 0, as does an empty value.
	 */
	public int getIntValue(){
		String v=getValue();
		if(v==null)
			return 0;
		try{
			return Integer.parseInt(v);
		}catch(NumberFormatException e){
			return 0;
		}
	}

	public String getType() {
		return type;
	}
	public View createNumberView(View view, LayoutInflater inflater){
		if(view==null)
			view=inflater.inflate(R.layout.attribute_number_item, null);
		// One NumberStepListener serves both buttons and tells them apart by view id.
		View.OnClickListener listener=new NumberStepListener(this);
		view.findViewById(R.id.button_down).setOnClickListener(listener);
		view.findViewById(R.id.button_up).setOnClickListener(listener);
		return view;
	}
	
	
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * A stored property wins, even an empty one. The result is never null because getDefaultValue
	 * maps null to "".
	 */
	public String getValue(){
		String value=settings.getProperty(this.getKey());
		if(value!=null)
			return value;
		return this.getDefaultValue();
	}
	
	public void setSubType(String subType) {
		
		// A seek item without a subtype defaults to "int", so setType must be called before this.
		this.subType = subType==null&&"seek".equals(type)?"int":subType;
	}

	public String getDependency() {
		return dependency;
	}
	public void setAllowEmpty(boolean allowEmpty) {
		this.allowEmpty = allowEmpty;
	}

	public String getDefaultValue() {
		return defaultValue==null?"":defaultValue;
	}

	/**
	 * "50" gives min 0 and max 50, and "-10,10" gives min -10 and max 10; unparseable parts become
	 * 0. A null range sets 0..100 only for seek items and otherwise keeps the current bounds.
	 */
	public void setRange(String range) {
		this.range = range;
		if(range!=null){
			String[] s=range.split(",");
			if(s.length==1){
				this.max=StyleUtils.parseIntOrZero(s[0]);
				this.min=0;
			}else{
				this.max=StyleUtils.parseIntOrZero(s[1]);
				this.min=StyleUtils.parseIntOrZero(s[0]);
			}
		}else if("seek".equals(type)){
			min=0;
			max=100;
		}
	}

	public int getColor(){
		return StyleUtils.parseColorOrBlack(this.getValue());
	}
	
	public void setDependency(String dependency) {
		this.dependency = dependency;
	}

	private void showImagePicker(){
		this.showFileChooser(new ImagePickListener(this));
	}
	
	/**
	 * The label comes from choiceLabels at the index the new item will take. If the array is too
	 * short, the exception is swallowed and the item keeps the label its constructor gave it.
	 */
	public void addChoice(String source,String candidate){
		if(choices==null)
			choices=new ArrayList();
		ChoiceItem item=new ChoiceItem(source, candidate);
		if(choiceLabels!=null&&choiceLabels.length>0)
			try{
				item.label=choiceLabels[choices.size()];
			}catch(Exception exx){
				
			}
		choices.add(item);
	}

	
	public void setSummary(String summary) {
		this.summary = summary;
	}

	private void showColorPicker(){
		ColorPickerDialog dlg=new ColorPickerDialog(this.context, getColor(), "select color", null);
		dlg.setListener(new ColorSelectListener(this, dlg));
		dlg.show();
	}
	
	public void setDefaultValue(String defaultValue) {
		// A null default is ignored, so the previous default stays.
		if(defaultValue==null)
			return ;
		this.defaultValue = defaultValue;
	}

	public void setType(String type) {
		if(type==null)
			type="String";
		this.type = type;
		// List labels come from a string array named "list_" plus the list name, or plus the key
		// with dots replaced; for example, key clock.mode looks up list_clock_mode.
		if("list".equals(type))
			choiceLabels=StyleUtils.resolveStringArray("list_"+(this.getListName()==null?this.getKey().replace('.', '_'):this.getListName()));
	}

	public void setValue(String value){
		this.commitValue(value, value);
		
	}
	
	/**
	 * oldValue is read before any write so that the change listener receives the previous value.
	 */
	public void commitValue(String value,String displayValue){
		
		String oldValue = this.getValue();

		// Null, or empty text when empty is not allowed, removes the property instead of storing
		// it; read-only items skip this path entirely.
		if(value==null||(value.length()==0&&this.isAllowEmpty()==false)){
			if(isReadOnly())
				return;
			settings.removeProperty(getKey());
			settings.commitChanges();
			// When a value view exists, the listener is notified and the method returns here.
			// Without one, control falls through to the notification below.
			if(this.valueView!=null){
				valueView.setText("");
				if(changeListener!=null)
					changeListener.onAttributeChanged(this, oldValue);
				return;
			}
		}else{
			// With no selection the value is written even when it is unchanged; with a selection,
			// an equal value returns without notifying.
			if(settings.getSelected()==null||value.equals(oldValue)==false){
				settings.setProperty(getKey(), value);
				settings.commitChanges();
			}else{
				return;
			}
			
		}
		if(changeListener!=null)
			changeListener.onAttributeChanged(this, oldValue);
		if(valueView!=null){
			valueView.setText(displayValue);
			if("color".equals(type)){
				int c=StyleUtils.parseColorOrBlack(value);
				valueView.setBackgroundColor(c);
				valueView.setTextColor(StyleUtils.invertColor(c, false));
			}else{
				// Non-color rows reset the cell styling so that a view recycled from a color row
				// does not keep its background.
				valueView.setBackgroundColor(Color.TRANSPARENT);
				valueView.setTextColor(nameView.getTextColors());
			}
		}
	}
	
	
	public void setMultiLine(boolean multiLine) {
		this.multiLine = multiLine;
	}

	/**
	 * Returns true when the click opened an editor or toggled a value, and false when a required
	 * core is missing.
	 */
	@Override
	public boolean handleClick(View view) {
		if("bool".equals(type)){
			CheckBox cb=(CheckBox)view.findViewById(R.id.checkBox);
			if(cb!=null)
				cb.setChecked(!cb.isChecked());
			return true;
		}
		if("events".equals(type)){
			//select and edit event from selected item
			BaseCore core=null;
			// A selected hotspot takes precedence over a selected menu item.
			if(settings.hasSelectedHotspot())
				core=settings.getDocument().findCoreByName(settings.getSelectedHotspot().getCore());
			else if(settings.hasSelectedMenuItem())
				core=settings.getDocument().findCoreByName(settings.getSelectedMenuItem().getCore());
			// If neither a hotspot nor a menu item is selected, core stays null and the toast is
			// shown instead.
			if(core!=null){
					final String currentLabel=core.getLabel();
					LabelEditDialog v=new LabelEditDialog(context);
					v.setSingleLine(true);
					v.setLabelSource(currentLabel);
					v.setTitle(this.settings.getSelected().getName());
					v.setText(this.getValue());
					v.setOkListener(new EventPickListener(this, v));
					v.show();
				return true;
			}
			Toast.makeText(context, R.string.msg_select_core, Toast.LENGTH_LONG).show();
			return false;
		}
		if("corelabel".equals(type)){
			// Uses the core of the selected item; the label dialog writes back through
			// CoreLabelPickListener.
			if(settings.getSelectedItem().getCore()!=null){
					LabelEditDialog v=new LabelEditDialog(context);
					v.setLabelSource(settings.getSelectedItem().getCore().getLabel());
					v.setTitle(this.settings.getSelectedItem().getName());
					v.setText(this.getValue());
					
					v.setOkListener(new CoreLabelPickListener(this, v));
					v.show();
				return true;
			}
			Toast.makeText(context, R.string.msg_select_core, Toast.LENGTH_LONG).show();
			return false;
		}
		if("color".equals(type)){
			showColorPicker();
			return true;
		}
		if("image".equals(type)){
			showImagePicker();
			return true;
		}
		if("file".equals(type)){
			if(this.key==null)
				this.showFileChooser(null);
			else
			this.showFileChooser(new ExtensionFileFilter(this));
			return true;
		}
		if("timezons".equals(type)){
			AlertDialog.Builder adb=new AlertDialog.Builder(context);
			adb.setTitle(R.string.title_activity_xwtime_zone_select);
			List entries=TimeZoneEntry.listZones(context);
			Map auto=new HashMap();
			auto.put("offset", TimeZone.getDefault().getDisplayName());
			// The Auto row has a null offsetHour, and TimeZoneSelectListener commits it, so
			// choosing Auto removes the stored property.
			auto.put("offsetHour", null);
			auto.put("name", "Auto");
			// Auto is inserted at index 0, which shifts every zone down one position; the listener
			// indexes the same list, so the positions still line up.
			entries.add(0,auto);
			SimpleAdapter adapter=new SimpleAdapter(context, entries, android.R.layout.simple_list_item_2, 
					new String[]{"offset","name"},new int[]{android.R.id.text1,android.R.id.text2});
			adb.setAdapter(adapter, new TimeZoneSelectListener(this, entries));
			
			adb.show();
			return true;
		}
		showValueDialog();
		return true;
	}

	
	
	private void showValueDialog() {
		AlertDialog.Builder dlg=new AlertDialog.Builder(context);
		dlg.setTitle(this.getTitle());
		// The same OK handler serves both the choice and edit forms; it tells them apart by type,
		// multiLine and editText.
		dlg.setPositiveButton(R.string.OK,new ListConfirmListener(this));
		dlg.setNegativeButton(R.string.Cancel, new TextCancelListener(this));
		
		
		if("list,cores,fonts".contains(type)){
			// choice dialog
			if("cores".equals(type)){
				if(choices!=null)
					choices.clear();
				addChoice("None", "");
				List<BaseCore> cores=EditorManager.getInstance().getXWidget().getCores();
				for(BaseCore core:cores){
					addChoice(core.getName(), core.getName());
				}
			}
			String opts[]=null;
			// With no choices the method returns before any dialog is shown.
			if(choices==null||choices.size()==0)
				return;
			opts=new String[choices.size()];
			for(int n=0;n<choices.size();n++){
				ChoiceItem item=(ChoiceItem)choices.get(n);
				opts[n]=item.label;
			}
			
			// For choice types, multiLine means multi-select. A single choice is committed on tap
			// by ListItemClickListener.
			if(this.multiLine==false){
				dlg.setItems(opts, new ListItemClickListener(this, opts));
			}else{
				boolean vs[]=new boolean[choices.size()];
				int idx=0;
				for(String s:opts){
					// A row starts checked when its label text appears anywhere in the current
					// value.
					vs[idx++]=this.getValue().contains(s);
				}
				
				dlg.setMultiChoiceItems(opts, vs, new MultiChoiceListener(this));
			
			}
			
		}else{
			// edit dialog
			editText=new EditText(context);
			editText.setText(getValue());
			editText.setInputType(InputType.TYPE_NULL);
			// && binds tighter than ||, so this branch takes "int", or "seek" whose subtype is not
			// float, and gives it signed whole-number input.
			if("int".equals(type)||"seek".equals(type)&&"float".equals(subType)==false){
				editText.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_SIGNED);
			}else if("float".equals(type)||"seek".equals(type)&&"float".equals(subType)){
				editText.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_SIGNED|InputType.TYPE_NUMBER_FLAG_DECIMAL);
			}else{
				editText.setInputType(InputType.TYPE_CLASS_TEXT);
			}
			editText.setSingleLine(this.multiLine==false);
			if(this.multiLine)
				editText.setMinLines(3);
			RelativeLayout.LayoutParams p=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
			editText.setPadding(10, 10, 10, 10);
			RelativeLayout root=new RelativeLayout(context);
			root.addView(editText,p);
			
			dlg.setView(root);
		}
		
		// A failure to show the dialog is printed and not rethrown.
		try{
			dlg.show();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public View createSeekView(View view,LayoutInflater inflater){
		if(view==null)
			view=inflater.inflate(R.layout.attribute_percent_item, null);
		
		SeekBar seekBar=(SeekBar)view.findViewById(R.id.seekBar);
		// The bar runs from 0 to max-min, and progress is the value minus min. With range
		// "-10,10", the bar max is 20 and the value 5 sits at 15. A float subtype is scaled by
		// 100, so 0.35 sits at 35. When max is 0, the bar keeps its own maximum.
		if(max!=0)
			seekBar.setMax(max-min);
		seekBar.setProgress(("float".equals(this.subType)?(int)(getFloatValue()*100):getIntValue())-min);
		seekBar.setOnSeekBarChangeListener(this);
		view.findViewById(R.id.button_down).setOnClickListener(new SeekDownListener(this, seekBar));
		view.findViewById(R.id.button_up).setOnClickListener(new SeekUpListener(this, seekBar));
		return view;
		
	}

	public boolean isMultiLine() {
		return multiLine;
	}

	public String getSubType() {
		// Sets the subtype lazily to "int" the first time it is read, matching setSubType.
		if("seek".equals(type)&&subType==null)
			subType="int";
		return subType;
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	public boolean isAllowEmpty() {
		return allowEmpty;
	}

	public void setKey(String key) {
		this.key=key;
	}
	
	/**
	 * Drops the context and clears the choices.
	 */
	public void release(){
		context=null;
		if(choices!=null)
			choices.clear();
		
	}

	public void setGroup(AttributeGroup group) {
		this.group = group;
	}
	
	@Override
	public void onCheckedChanged(CompoundButton view, boolean val) {
		// Stores "true" or "false".
		String value=""+val;
		
		setValue(value);
		
	}

	@Override
	public void onProgressChanged(SeekBar view, int vs, boolean fromUser) {
		// While the bar moves, the value text is updated and only applied through applyProperty as
		// a live preview. Progress 35 with min 0 gives "35", or "0.35" for a float subtype. This
		// also runs when the step buttons call setProgress.
		if("float".equals(this.subType))
			this.valueView.setText((vs+min)/100f+"");
		else
			this.valueView.setText((vs+min)+"");	
		settings.applyProperty(this.getKey(), valueView.getText().toString());
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// The value is persisted through setValue only when a drag ends, using the same min offset
		// and /100 scaling as the preview.
		String value=null;
		if("float".equals(this.subType))
			value=""+(seekBar.getProgress()+min)/100f;
		else
			value=""+(seekBar.getProgress()+min);	
		setValue(value);
	}
	
	
	
}
