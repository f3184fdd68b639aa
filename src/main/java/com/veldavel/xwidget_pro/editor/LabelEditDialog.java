package com.veldavel.xwidget_pro.editor;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.veldavel.xwidget_pro.R;

/**
 * Edits a text and offers labels to drop into it. A tapped label is inserted at the cursor, or
 * replaces the whole text in single-line mode.
 */
public class LabelEditDialog extends Dialog{
	/**
	 * Construct the dialog. 
	 * 
	 * @param context The context used by the dialog.
	 */
	public LabelEditDialog(Context context){
		super(context);
		
	}
	
	/**
	 * This dialog works as a normal single/multi-line EditText so getText() method can be used to get the content in 
	 * it.
	 * 
	 * @return Contents in the edit text. This may have new line characters '\n' inserted in it. 
	 */
	public String getText(){
		// Call only after onCreate, because textField is assigned there.
		return textField.getText().toString();
	}
	
	EditText textField;
	PairListAdapter adapter;
	private ListView labelList;
	boolean singleLine;
	View.OnClickListener okListener; 
	
	/**
	 * Use this listener to receive the result.
	 * 
	 * @param listener The listener to get the result of the dialog.
	 */
	public void setOkListener(View.OnClickListener listener){
		this.okListener = listener;
	}
	
	
	/**
	 * Set the label source. This is required or no labels can be selected and inserted into the edit text field.
	 * 
	 * @param labelSource The key of the labels to list.
	 */
	public void setLabelSource(String labelSource){
		// A null source keeps whatever adapter was set before.
		if(labelSource == null) return;
		
		// The adapter type is fixed from singleLine at this moment, so call setSingleLine first.
		adapter = singleLine ? (new FilteredPairListAdapter(getContext(), labelSource)) :
				(new PairListAdapter(getContext(), labelSource));
		// Before onCreate the list does not exist yet; onCreate applies the stored adapter.
		if(labelList != null) labelList.setAdapter(adapter);
	}
	
	/**
	 * Set whether this is a single line dialog or not. The default value is false.
	 *  
	 * @param singleLine If it has true, this dialog will display a single line editor. No line break can be inserted
	 * in it, and a selected label replaces the whole text instead of being inserted at the cursor.
	 */
	public void setSingleLine(boolean singleLine)
	{
		// Read by onCreate, setLabelSource and label clicks, so set it before calling either.
		this.singleLine = singleLine;
	}
	
	private String initialText;
	/**
	 * Set the text that will be displayed in the edit text field. 
	 * 
	 * @param text The text to display. 
	 */
	public void setText(String text){
		this.initialText = text;
		// Before onCreate the text is only kept in initialText and applied there.
		if(textField != null){
			textField.setText(text);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.dialog_label_edit);
		textField = (EditText)findViewById(R.id.content);
		textField.setMaxLines(singleLine ? 1 : 3);
		textField.setSingleLine(singleLine);
		if(initialText != null) textField.setText(initialText);
		
		labelList = (ListView)findViewById(R.id.labels);
		if(adapter != null) labelList.setAdapter(adapter);
		labelList.setOnItemClickListener(new LabelItemClickListener(this));
		
		findViewById(R.id.button_cancel).setOnClickListener(new LabelEditCancelListener(this));
		// OK hands the text to okListener through the button's tag.
		findViewById(R.id.button_ok).setOnClickListener(new OkClickListener(this));
	}
}
