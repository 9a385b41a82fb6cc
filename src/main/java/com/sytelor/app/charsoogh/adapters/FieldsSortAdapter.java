/*
 * Turns a list of JSON field descriptors into a RecyclerView form of text boxes, dropdowns,
 * checkbox groups and radio groups, and records each row's input in a parallel list of
 * InputDataModel at the same index. getItemViewType maps each descriptor's "row_type" to a
 * view-type code, and onCreateViewHolder inflates the matching layout. onBindViewHolder fills the
 * row from the descriptor, restores any value already held in the model, and attaches listeners
 * that write further input back into list.get(position).value. Callers read the collected input
 * through getSelectedData. Binding indexes objects and list with the same position, so the model
 * list must be at least as long as the descriptor list.
 */
package com.sytelor.app.charsoogh.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sytelor.app.charsoogh.R;
import com.sytelor.app.charsoogh.data.InputDataModel;
import com.sytelor.app.charsoogh.utils.NumberTextWatcher;
import com.sytelor.app.charsoogh.utils.Session;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class FieldsSortAdapter extends RecyclerView.Adapter<FieldsSortAdapter.VHG> {
    /**
     * View-type codes returned by getItemViewType and compared in onCreateViewHolder and
     * onBindViewHolder; TEXT_BOX also serves as the fallback for any unrecognised row type.
     */
    int TEXT_BOX= 12;
    int SPINNER=14;
    int RADIO=15;
    int CHECK_BOX=16;
    Context context;
    /**
     * One model per descriptor, indexed like objects; input is kept here rather than in the views,
     * so it survives row recycling and scrolling.
     */
    public List<InputDataModel> list = new ArrayList<>();
    public List<JSONObject> objects;
    /**
     * Creates one empty model per descriptor, so five descriptors give five models that start with
     * no value.
     */
    public FieldsSortAdapter(Context context, List<JSONObject> objects) {
        this.context = context;
        this.objects = objects;
        for (int i=0;i<objects.size();i++){
            InputDataModel inputDataModel = new InputDataModel();
            list.add(inputDataModel);
        }
    }

    /**
     * Reuses a caller-supplied model list, so values already stored there are restored into the
     * rows when they bind.
     */
    public FieldsSortAdapter(Context context, List<JSONObject> objects,List<InputDataModel> list){
        this.context = context;
        this.objects=objects;
        this.list=list;
    }

    @NonNull
    @Override
    public VHG onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Any view type not matched below falls through to the text-box layout.
        if (viewType==RADIO){
            return new VHRadio(LayoutInflater.from(context).inflate(R.layout.fields_get_radio,parent,false));
        }else if (viewType==CHECK_BOX){
            return new VHCheckBox(LayoutInflater.from(context).inflate(R.layout.fields_get_chechbox,parent,false));
        }else if (viewType==TEXT_BOX){
            return new VHTextBox(LayoutInflater.from(context).inflate(R.layout.fields_text_box,parent,false));
        }else if (viewType==SPINNER){
            return new VHSpinner(LayoutInflater.from(context).inflate(R.layout.fields_get_spinner,parent,false));
        }else
            return new VHTextBox(LayoutInflater.from(context).inflate(R.layout.fields_text_box,parent,false));
    }
    @Override
    public void onBindViewHolder(VHG holder, int position) {
        // A missing key or a wrong JSON type anywhere in binding is caught at the end and only
        // printed, which leaves that row partly bound.
        try {
            JSONObject object = objects.get(position);
            String rowType = object.get("row_type").toString();

            InputDataModel inputDataModel = list.get(position);
            // meta_key, type and is_numeric are copied from the descriptor on every bind;
            // is_numeric becomes "" when the key is absent or JSON null.
            inputDataModel.meta_key = object.get("meta_key").toString();

            inputDataModel.type = rowType;
            inputDataModel.is_numeric = "";
            if(!object.isNull("is_numeric"))
                inputDataModel.is_numeric = object.get("is_numeric").toString();


            holder.title_tv.setText(object.get("row_name").toString());
            holder.title_tv.setTextColor(Color.BLACK);
            if (getItemViewType(position) == SPINNER) {
                VHSpinner holder1 = (VHSpinner) holder;
                // Adding 1024 to the position gives each row's spinner its own view id.
                holder1.spinner.setId(position + 1024);
                JSONArray values = object.getJSONArray("row_values");
                List<String> valueList = new ArrayList<>();
                // Index 0 is the "none matter" entry, and blank row values are skipped, so an
                // index in valueList can differ from the same entry's index in row_values.
                valueList.add(context.getString(R.string.none_matter));
                for (int i = 0; i < values.length(); i++) {
                    if (values.get(i).toString().trim().length() > 0)
                        valueList.add(values.get(i).toString());
                }
                final MySpinnerAdapter adapter = new MySpinnerAdapter(context, R.layout.city_row, valueList);
                holder1.spinner.setAdapter(adapter);
                holder1.spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                        // Stores the displayed text of the chosen entry, which is the "none
                        // matter" label when index 0 is picked.
                        inputDataModel.value = holder1.spinner.getAdapter().getItem(pos).toString();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                        // Falls back to the descriptor's "selected" value only when the model has
                        // no value yet.
                        if (!object.isNull("selected")) {
                            if (inputDataModel.value.length() == 0) {
                                try {
                                    inputDataModel.value = object.get("selected").toString().trim();
                                } catch (Exception e) {

                                }
                            }
                        }
                    }
                });
                // Restores the saved choice by matching it, trimmed and case-insensitive, against
                // the non-blank row values and then finding that entry in valueList. For example,
                // with row_values ["Red","","Blue"] and a saved "blue", valueList is [none, "Red",
                // "Blue"] and the selection is 2. With no match the selection stays at 0.
                if (inputDataModel.value.length() > 0) {
                    String val = inputDataModel.value;
                    int selected = 0;
                    for (int i = 0; i < values.length(); i++) {
                        if (values.get(i).toString().trim().length() > 0) {
                            if (val.trim().equalsIgnoreCase(values.get(i).toString().trim())) {
                                selected = valueList.indexOf(values.get(i).toString());
                                break;
                            }
                        }
                    }
                    holder1.spinner.setSelection(selected);

                    inputDataModel.value = val;

                } else {
                    // With no saved value, the model is seeded from the first entry of row_values.
                    inputDataModel.value = values.get(0).toString();
                }
            } else if (getItemViewType(position) == CHECK_BOX) {
                // The checkbox layout is expected to hold prebuilt CheckBox children from child
                // index 2 onward. Each non-blank value fills the next one, and min tracks how many
                // have been used.
                VHCheckBox holder1 = (VHCheckBox) holder;
                JSONArray values = object.getJSONArray("row_values");
                int min = 2;
                for (int i = 0; i < values.length(); i++) {
                    if (values.get(i).toString().trim().length() > 0) {
                        CheckBox checkBox = (CheckBox) holder1.container.getChildAt(min);
                        checkBox.setText(values.get(i).toString());
                        checkBox.setId(position + i + 1024);
                        // The listener is detached before the recycled box is reset, so unchecking
                        // it here does not remove the label from the model.
                        checkBox.setOnCheckedChangeListener(null);
                        checkBox.setChecked(false);
                        checkBox.setVisibility(View.VISIBLE);
                        // The model keeps checked labels as one comma-joined string. The box is
                        // checked when its label matches any saved entry, trimmed and
                        // case-insensitive, and the label is appended only if it is not already
                        // present exactly. A label that contains a comma would be split into
                        // separate entries.
                        if (inputDataModel.value.length() > 0) {
                            String val = inputDataModel.value;
                            JSONArray arr = new JSONArray();
                            String[] savedValues = val.split(",");
                            for (int k = 0; k < savedValues.length; k++)
                                arr.put(savedValues[k]);
                            for (int k = 0; k < arr.length(); k++) {
                                if (values.get(i).toString().trim().equalsIgnoreCase(arr.get(k).toString().trim())) {
                                    checkBox.setChecked(true);
                                    if (val.length() == 0)
                                        val = arr.get(k).toString();
                                    else {
                                        String[] parts = val.split(",");
                                        if (!ArrayUtils.contains(parts, checkBox.getText().toString())) {
                                            int count = parts.length;
                                            parts = Arrays.copyOf(parts, parts.length + 1);
                                            parts[count] = checkBox.getText().toString();
                                            val = StringUtils.join(parts,",");
                                        }
                                    }
                                }
                            }
                            // Drops blank segments from the joined string, so "Red,,Blue" becomes
                            // "Red,Blue".
                            String[] str = val.split(",");
                            List<String> list = new ArrayList<String>();
                            for (int k = 0; k < str.length; k++)
                                list.add(str[k]);

                            Iterator<String> it = list.iterator();
                            while (it.hasNext()) {
                                String cp = it.next();
                                if (cp.trim().length() == 0 || cp.trim().equalsIgnoreCase("")) {
                                    it.remove();
                                }
                            }

                            inputDataModel.value = StringUtils.join(list,",");
                        }
                        // Checking a box appends its label. Unchecking removes every entry that
                        // equals the label, trimmed and case-insensitive. Blank segments are then
                        // stripped. For example, "Red" plus a checked "Blue" gives "Red,Blue", and
                        // unchecking "Red" then leaves "Blue".
                        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                if (isChecked) {
                                    String val = inputDataModel.value;
                                    if (val.length() == 0) {
                                        val = checkBox.getText().toString();
                                        inputDataModel.value = val;
                                    } else {
                                        String[] parts = val.split(",");
                                        int count = parts.length;
                                        parts = Arrays.copyOf(parts, parts.length + 1);
                                        parts[count] = checkBox.getText().toString();
                                        inputDataModel.value = StringUtils.join(parts,",");
                                    }

                                } else {
                                    String val = inputDataModel.value;
                                    if (val.length() > 0) {
                                        String[] str = val.split(",");
                                        List<String> list = new ArrayList<String>();
                                        for (int k = 0; k < str.length; k++)
                                            list.add(str[k]);
                                        Iterator<String> it = list.iterator();
                                        while (it.hasNext()) {
                                            String cp = it.next();
                                            if (cp.trim().equalsIgnoreCase(checkBox.getText().toString().trim())) {
                                                it.remove();
                                            }
                                        }
                                        inputDataModel.value = StringUtils.join(list,",");
                                    }
                                }

                                String[] str = inputDataModel.value.split(",");
                                List<String> list = new ArrayList<String>();
                                for (int k = 0; k < str.length; k++)
                                    list.add(str[k]);

                                Iterator<String> it = list.iterator();
                                while (it.hasNext() ) {
                                    String cp = it.next();
                                    if (cp.trim().length()==0 || cp.trim().equalsIgnoreCase("")) {
                                        it.remove();
                                    }
                                }

                                inputDataModel.value = StringUtils.join(list,",");
                            }
                        });

                        min++;
                    }
                }
                // Hides the prebuilt children that no value filled, so a recycled row does not
                // show options left over from another field.
                for (int t = min; t < holder1.container.getChildCount(); t++) {
                    holder.container.getChildAt(t).setVisibility(View.GONE);
                }

            } else if (getItemViewType(position) == RADIO) {
                // As with the spinner, a "none matter" entry is put first. Blank values are kept
                // in newValues but skipped when buttons are filled, so only non-blank entries take
                // a button.
                VHRadio holder1 = (VHRadio) holder;

                JSONArray values = object.getJSONArray("row_values");
                JSONArray newValues = new JSONArray();
                newValues.put(context.getResources().getString(R.string.none_matter));
                for (int i = 0; i < values.length(); i++) {
                    newValues.put(values.get(i).toString());
                }
                RadioGroup radioGroup = holder1.radioGroup;
                String value=null;
                if (inputDataModel.value.length() > 0) {
                    value = inputDataModel.value;
                    inputDataModel.value = value;
                }
                final String finalValue = value;
                    // Records the text of the checked button, which is found by its id inside the
                    // row's container.
                    RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup group, int checkedId) {
                            int id = group.getCheckedRadioButtonId();
                            RadioButton radioButton = holder.container.findViewById(id);
                            inputDataModel.value = radioButton.getText().toString();
                        }

                    };
                    holder1.radioGroup.setOnCheckedChangeListener(onCheckedChangeListener);
                int min = 0;
                for (int i = 0; i < newValues.length(); i++) {
                    if (newValues.get(i).toString().trim().length() > 0) {
                        RadioButton radioButton = (RadioButton) radioGroup.getChildAt(min);
                        radioButton.setVisibility(View.VISIBLE);
                        radioButton.setText(newValues.get(i).toString().trim());
                        radioButton.setId(i + position + 1024);
                        // With a saved value, the matching button is checked. The group is cleared
                        // with the listener detached, so clearCheck does not reach the listener,
                        // whose lookup of the cleared id would find no button. The listener is
                        // then restored so that setChecked records the value again.
                        if (finalValue != null) {
                            if (newValues.get(i).toString().trim().equalsIgnoreCase(finalValue.trim())) {
                                radioGroup.setOnCheckedChangeListener(null);
                                radioGroup.clearCheck();
                                radioGroup.setOnCheckedChangeListener(onCheckedChangeListener);
                                radioButton.setChecked(true);
                            }
                        }else{
                            // With no saved value, the first visible button, the "none matter"
                            // entry, is checked and its text stored as the value.
                            if (min==0) {
                                radioGroup.setOnCheckedChangeListener(null);
                                radioGroup.clearCheck();
                                radioGroup.setOnCheckedChangeListener(onCheckedChangeListener);
                                radioButton.setChecked(true);
                                inputDataModel.value = radioButton.getText().toString();
                            }
                        }

                        min++;
                    }
                }
                // Hides the radio buttons left unused by this field's values.
                for (int t = min; t < holder1.radioGroup.getChildCount(); t++)
                    holder1.radioGroup.getChildAt(t).setVisibility(View.GONE);
            } else {
                VHTextBox holder1 = (VHTextBox) holder;
                holder1.editText.setId(position + 1024);
                // The previous watcher is removed before the text is cleared, because it still
                // points at the model of whatever row this holder showed before.
                holder1.editText.removeTextChangedListener(holder1.watcher);
                holder1.editText.setText("");

                if (inputDataModel.value.length() > 0) {
                    String value = inputDataModel.value;
                    inputDataModel.value = value;
                    holder1.editText.setText(value.trim());
                }

                // Numeric fields use a FieldGetNumberTextWatcher with English locale and mode 0,
                // which writes through setValue. Other fields copy the raw text into the model on
                // every change.
                if(inputDataModel.is_numeric.equalsIgnoreCase("yes")){
                    Session.getInstance(context);
                    Locale experemental_locale = Locale.ENGLISH;
                    NumberTextWatcher threeCommaTwoDecimalTextWatcher = new FieldGetNumberTextWatcher(position, holder1.editText, experemental_locale, 0);

                    holder1.watcher = threeCommaTwoDecimalTextWatcher;
                }else {
                    holder1.watcher = new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            inputDataModel.value = s.toString();
                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                        }
                    };
                }
                // The watcher is attached only after the saved text is restored, so restoring does
                // not fire it.
                holder1.editText.addTextChangedListener(holder1.watcher);
                if (getItemViewType(position)!=TEXT_BOX){
                    holder1.editText.setLines(3);
                    holder1.editText.setGravity(Gravity.TOP);
                }

            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Lets the base NumberTextWatcher handle the edit first, then stores the field's resulting
     * text into the model at the position captured when the row was bound.
     */
    public class FieldGetNumberTextWatcher extends NumberTextWatcher{
        int pos;
        public FieldGetNumberTextWatcher(int pos, EditText editText, Locale locale, int mode) {
            super(editText, locale, mode);
            this.pos=pos;
        }

        @Override
        public void afterTextChanged(Editable s) {
            super.afterTextChanged(s);
            setValue(pos,et.getText().toString());
        }
    }

    @Override
    public int getItemCount() {
        return objects.size();
    }

    @Override
    public int getItemViewType(int position) {
        try {
            JSONObject object = objects.get(position);
            if (object.get("row_type").toString().equalsIgnoreCase("textbox")){
                return TEXT_BOX;
            }else if (object.get("row_type").toString().equalsIgnoreCase("dropdown")){
                return SPINNER;
            }else if (object.get("row_type").toString().equalsIgnoreCase("checkbox")){
                return CHECK_BOX;
            }else if (object.get("row_type").toString().equalsIgnoreCase("radio")){
                return RADIO;
            }
            return TEXT_BOX;
        }catch (Exception e){
            return TEXT_BOX;
        }
    }
    /**
     * Returns the adapter's own model list, so later edits in the form show up in it.
     */
    public List<InputDataModel> getSelectedData(){
        return list;
    }

    /**
     * Base holder for all four row kinds; each layout must contain linearMain and title_tv for
     * binding to work.
     */
    public class VHG extends RecyclerView.ViewHolder {
        LinearLayout container;
        TextView title_tv;
        public VHG(@NonNull View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.linearMain);
            title_tv = itemView.findViewById(R.id.title_tv);

        }
    }

    public class VHRadio extends VHG {
        LinearLayout container;
        RadioGroup radioGroup;
        public VHRadio(@NonNull View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.linearMain);
            radioGroup=itemView.findViewById(R.id.radioGroup);

        }
    }
    public class VHCheckBox extends VHG {
        LinearLayout container;
        public VHCheckBox(@NonNull View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.linearMain);

        }
    }

    public class VHTextBox extends VHG {
        LinearLayout container;
        EditText editText;
        TextView title_tv;
        TextWatcher watcher;

        public VHTextBox(@NonNull View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.linearMain);
            title_tv = itemView.findViewById(R.id.title_tv);
            editText=itemView.findViewById(R.id.edit_text);

        }
    }

    public class VHSpinner extends VHG {
        LinearLayout container;
        Spinner spinner;
        TextView title_tv;
        public VHSpinner(@NonNull View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.linearMain);
            title_tv = itemView.findViewById(R.id.title_tv);
            spinner=itemView.findViewById(R.id.spinner);

        }
    }

    /**
     * Overwrites the value of the model at position; the position must be a valid index into list.
     */
    public void setValue(int position,String value){
        InputDataModel inputDataModel = list.get(position);
        inputDataModel.value = value;
    }
}
