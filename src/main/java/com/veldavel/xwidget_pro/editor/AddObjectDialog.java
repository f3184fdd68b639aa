/*
 * A dialog for naming a new editor item and choosing its type. The editor mode is read when the
 * dialog is constructed and decides what the dialog shows: a menu item, a hotspot, an object or a
 * core. onCreate builds the content view and adds the two buttons. Each listener gets the dialog
 * itself and reads or writes its package-visible fields, such as typeName, objectName and
 * parentName, which the confirm listener then uses.
 */
package com.veldavel.xwidget_pro.editor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.veldavel.xwidget_pro.R;
import com.veldavel.xwidget_pro.editor.schema.SchemaRegistry;
import com.veldavel.xwidget_pro.view.WidgetElement;

import java.util.List;

public class AddObjectDialog extends AlertDialog {
  
    public AddObjectDialog(Context context) {
        super(context);
    }
    
    /**
     * The given element, if any, preselects its name in the parent spinner; the boolean is kept in
     * editingExisting.
     */
    public AddObjectDialog(Context context, WidgetElement parent, boolean relative) {
        this(context);
        this.initialObject = parent;
        this.editingExisting = relative;
    }

  
  
    String typeName;  
    private WidgetElement initialObject;
    String objectName;  
    String parentName;
    private boolean editingExisting;
    TextView messageView;
    EditText nameField;
    /**
     * These initializers run once, during construction, after super(context) and before the
     * constructor body. objectType therefore holds the mode that was active when the dialog was
     * created, not when it is shown.
     */
    EditorManager appManager = EditorManager.getInstance();  
    ObjectEditor settings = appManager.getController();  


    // 1 = object, 2 = core, 3 = menu item, 4 = hotspot
    int objectType = settings.getMode();
    
    private void buildView() {
      
      View contentView = getLayoutInflater().inflate(R.layout.editor_add_object, null);
      messageView = (TextView) contentView.findViewById(R.id.text_msg);
      nameField = (EditText) contentView.findViewById(R.id.edit_name);
      // Menu items and hotspots get a unique name at once. Menu items use the base "menuitem" even
      // though typeName is "item". Objects and cores get their name further down, from the first
      // grid entry.
      if (objectType == 3) {
        setTitle(R.string.title_add_xmenu);
        typeName = "item";
        nameField.setText(ObjectEditor.generateUniqueName("menuitem"));;
      } else if (objectType == 4) {
        setTitle(R.string.title_add_xhotspot);
        typeName = "hotspot";
        nameField.setText(ObjectEditor.generateUniqueName(typeName));;
      } else if (objectType == 1) {
        setTitle(R.string.title_add_xobject);
      } else if (objectType == 2) {
        setTitle(R.string.title_add_xcore);
      }
      if (nameField == null) {
        return;
      }
      nameField.addTextChangedListener(new NameTextWatcher(this));
      nameField.setOnKeyListener(new ViewKeyListener(this));
      
      
      View typeRow = contentView.findViewById(R.id.type_row);
      // The type grid and its title are shown for objects and cores, but the parent row only for
      // objects.
      typeRow.setVisibility((objectType == 1 || objectType == 2) ? View.VISIBLE : View.GONE);
      View typeTitleRow = contentView.findViewById(R.id.type_title_row);
      typeTitleRow.setVisibility((objectType == 1 || objectType == 2) ? View.VISIBLE : View.GONE);
      
      View parentRow = contentView.findViewById(R.id.parent_row);
      parentRow.setVisibility(objectType == 1 ? View.VISIBLE : View.GONE);
      
      if (objectType == 1 || objectType == 2) {
        IconTextAdapter layoutAdapter = new IconTextAdapter(this.getContext(), 
            objectType == 1 ? SchemaRegistry.getObjectNames() : SchemaRegistry.getCoreNames());
        GridView gridObjects = (GridView) contentView.findViewById(R.id.grid_objects);
        gridObjects.setAdapter(layoutAdapter);
        gridObjects.setSelection(0);
        // The first grid entry is the default type, so the name field is filled before any tap.
        // For example, if the first entry is T, the name is generateUniqueName(T).
        typeName = layoutAdapter.getText(0);
        nameField.setText(ObjectEditor.generateUniqueName(typeName));
        gridObjects.setOnItemClickListener(new ItemClickListener(this, layoutAdapter));
        
        Spinner spinner = (Spinner) contentView.findViewById(R.id.spinner_parent);
        List<String> parents = appManager.getWidgetList();
        // "@Root" goes in at position 0, so the root comes first and widget names follow from
        // index 1.
        parents.add(0, "@Root");
        ArrayAdapter<String> parentAdapter = new ArrayAdapter<String>(this.getContext()
            , android.R.layout.simple_list_item_1, android.R.id.text1, parents);
        spinner.setAdapter(parentAdapter);
        if (initialObject != null) {
          // The parent element's name is looked up in the list that already includes "@Root", so
          // the index matches the spinner's positions.
          spinner.setSelection(parents.indexOf(initialObject.getName()));
        } else {
          spinner.setSelection(0);
        }
        spinner.setOnItemSelectedListener(new SpinnerSelectionListener(this, spinner));
        
      }
      this.setView(contentView);
      
    }

    public void setObjectName(String name) {
      this.objectName = name;
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
    }
  


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // The view and buttons are set before super.onCreate, so they are in place when the base
    // dialog installs its content.
    buildView();
    this.setButton(DialogInterface.BUTTON_NEGATIVE, getContext().getString(R.string.Cancel), new CancelClickListener(this));
    this.setButton(DialogInterface.BUTTON_POSITIVE, getContext().getString(R.string.OK), new AddObjectConfirmListener(this));
    super.onCreate(savedInstanceState);
  }

 
}
