/*
 * Renders a server-described form in which each JSONObject in objects describes one field
 * (row_type, row_name, row_values, selected, hint, is_force, is_numeric, meta_key) and is shown as
 * a text box, dropdown, checkbox set or radio group. The parallel InputDataModel list holds each
 * position's answer in value; listeners attached at bind time write user input back into it, and
 * checkbox answers are kept as one comma-joined string. On bind, a value already in the model wins
 * over the row's "selected" default, so answers survive view recycling and rebuilding through the
 * second constructor. validateItems finds the first required empty row, and passing that index
 * back as errorRow paints its title red.
 */
package com.sytelor.app.charsoogh.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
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

public class FieldsGetAdapter extends RecyclerView.Adapter<FieldsGetAdapter.VHG> {

    public List<JSONObject> objects;
    /**
     * Holds one model per position, in the same order as objects. Binding indexes this list by
     * position, so it must be at least as long as objects.
     */
    public List<InputDataModel> list = new ArrayList<>();
    Context context;
    /**
     * View-type codes returned by getItemViewType; any row_type it does not recognise becomes
     * TEXT_BOX.
     */
    int TEXT_BOX = 12, SPINNER = 14, RADIO = 15, CHECK_BOX = 16;
    /**
     * -2 means validateItems has not run, and the checkbox bind then reads the JSON "selected"
     * array; -1 means validation found no error; any other value is the index whose title is drawn
     * red.
     */
    int error_row = -2;

    public FieldsGetAdapter(Context context, List<JSONObject> objects) {

        this.context = context;
        this.objects = objects;

        // optString returns an empty string for an absent key, so these models start without nulls
        // even when the JSON lacks a field.
        for (int i = 0; i < objects.size(); i++) {
            // a row's key and required flag are known before it is bound
            list.add(new InputDataModel(objects.get(i).optString("meta_key"), objects.get(i).optString("row_type"), "", objects.get(i).optString("is_force"), objects.get(i).optString("is_numeric")));
        }
    }

    /**
     * Takes an existing model list and error row, such as validateItems' result, so earlier
     * answers are shown again and the failing row is highlighted.
     */
    public FieldsGetAdapter(Context context, List<JSONObject> objects, List<InputDataModel> data, int errorRow) {
        this.context = context;
        this.objects = objects;
        this.list = data;
        this.error_row = errorRow;
    }

    @Override
    public VHG onCreateViewHolder(ViewGroup parent, int viewType) {
        // Picks the holder class and layout for the view type, falling back to a text box for any
        // other code.
        if (viewType == RADIO) {
            return new VHRadio(LayoutInflater.from(context).inflate(R.layout.fields_get_radio, parent, false));
        } else if (viewType == CHECK_BOX) {
            return new VHCheckBox(LayoutInflater.from(context).inflate(R.layout.fields_get_chechbox, parent, false));

        } else if (viewType == TEXT_BOX) {
            return new VHTextBox(LayoutInflater.from(context).inflate(R.layout.fields_text_box, parent, false));
        } else if (viewType == SPINNER) {
            return new VHSpinner(LayoutInflater.from(context).inflate(R.layout.fields_get_spinner, parent, false));

        }
        return new VHTextBox(LayoutInflater.from(context).inflate(R.layout.fields_text_box, parent, false));

    }



    @Override
    public int getItemViewType(int position) {

        // get throws when row_type is missing; the catch then treats the row as a text box.
        try {
            JSONObject choice = objects.get(position);

            String type = choice.get("row_type").toString();
            if (type.equalsIgnoreCase("textbox")) {

                return TEXT_BOX;
            } else if (type.equalsIgnoreCase("dropdown")) {

                return SPINNER;

            } else if (type.equalsIgnoreCase("checkbox")) {

                return CHECK_BOX;

            } else if (type.equalsIgnoreCase("radio")) {

                return RADIO;

            } else {

                return TEXT_BOX;

            }
        } catch (Exception e) {
            return TEXT_BOX;
        }
    }

    @Override
    public void onBindViewHolder(final VHG holder, final int position) {

        // A single try covers the whole bind, so a missing required key such as row_name or
        // is_force stops the bind at that point, leaves the view partly set, and is only printed.
        try {

            final JSONObject choice = objects.get(position);

            String row_type = choice.get("row_type").toString();
            // item is the model that every listener below captures; its metadata is refreshed from
            // the JSON on each bind.
            final InputDataModel item = list.get(position);
            item.meta_key = choice.get("meta_key").toString();
            item.type = row_type;
            item.is_numeric = "";
            // isNull is true for both an absent key and JSON null, and in either case is_numeric
            // stays empty.
            if (!choice.isNull("is_numeric")) {
                item.is_numeric = choice.get("is_numeric").toString();
            }


            holder.title_tv.setText(choice.get("row_name").toString());


            // Html.fromHtml renders markup in the hint, and LinkMovementMethod makes its links
            // tappable. An empty hint or the literal "false" hides the block, and the inner catch
            // keeps hint errors from stopping the rest of the bind.
            try {

                if(!choice.isNull("hint")) {
                    String hint = choice.get("hint").toString();

                    if (hint.length() > 0 && !hint.equalsIgnoreCase("false")) {

                        holder.hint_tv.setText(Html.fromHtml(hint));
                        holder.hint_tv.setMovementMethod(LinkMovementMethod.getInstance());
                        holder.hint_ll.setVisibility(View.VISIBLE);


                    } else {
                        holder.hint_ll.setVisibility(View.GONE);

                    }
                }
                else{
                    holder.hint_ll.setVisibility(View.GONE);


                }
            }
            catch (Exception e){


            }


            // Both colours are set explicitly because a recycled view keeps whatever colour it was
            // last given.
            if (error_row == position) {

                holder.title_tv.setTextColor(Color.RED);


            } else {
                holder.title_tv.setTextColor(Color.BLACK);


            }


            String is_force = choice.get("is_force").toString();
            item.is_force = is_force;

            // The required marker is appended to the text set above, so it must come after
            // row_name is applied.
            if (is_force.equalsIgnoreCase("yes")) {
                holder.title_tv.setText(holder.title_tv.getText().toString() + " * ");
            }

            if (getItemViewType(position) == SPINNER) {
                final VHSpinner holder1 = (VHSpinner) holder;
                // Field views get ids offset by 1024 from their position.
                holder1.spinner.setId(position + 1024);

                JSONArray jar = choice.getJSONArray("row_values");
                List<String> data = new ArrayList<>();
                // Blank entries are skipped, so indices in data can differ from indices in jar;
                // that is why the match below is mapped back through data.indexOf.
                for (int k = 0; k < jar.length(); k++) {

                    if (jar.get(k).toString().trim().length() > 0) {

                        data.add(jar.get(k).toString());

                    }
                }

                holder1.spinner.setAdapter(new MySpinnerAdapter(context, R.layout.city_row, data));
                holder1.spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        // Stores the text of the chosen entry, not its index.
                        item.value = holder1.spinner.getAdapter().getItem(i).toString();
                        holder1.spinner.requestFocus();

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                        // Uses the JSON default only when the model is still empty, so an earlier
                        // answer is never overwritten.
                        if (!choice.isNull("selected") && item.value.length() == 0) {
                            try {
                                item.value = choice.get("selected").toString().trim();
                            } catch (Exception e) {

                            }
                        }
                        holder1.spinner.requestFocus();


                    }
                });


                // Model value first, then the JSON default. If nothing matches, selectedIndex
                // stays 0 and the first entry is shown. Example: jar ["", "A", "B"] with selected
                // "b" matches at k=2, and data.indexOf("B") gives 1.
                if (!choice.isNull("selected") || item.value.length() > 0) {
                    String selected;

                    if (item.value.length() > 0) {
                        selected = item.value;

                    } else {
                        selected = choice.get("selected").toString().trim();
                    }


                    int selectedIndex = 0;
                    for (int k = 0; k < jar.length(); k++) {
                        if (jar.get(k).toString().trim().length() > 0) {
                            String rowValue = jar.get(k).toString().trim();

                            if (selected.equalsIgnoreCase(rowValue)) {
                                selectedIndex = data.indexOf(jar.get(k).toString());
                                break;
                            }
                        }
                    }

                    holder1.spinner.setSelection(selectedIndex);
                    // Stores selected exactly as written, even when the match ignored case or no
                    // entry matched.
                    item.value = selected;


                } else {

                    // With neither a default nor an answer, the first raw entry of row_values
                    // becomes the value; an empty array throws here and is caught by the outer
                    // try.
                    if (item.value.length() == 0) {
                        item.value = jar.get(0).toString();
                    }
                }

            } else if (getItemViewType(position) == CHECK_BOX) {

                final VHCheckBox holder2 = (VHCheckBox) holder;

                JSONArray jar = choice.getJSONArray("row_values");
                JSONArray selectedJsonArray = null;


                // Here "selected" must be a JSON array; a plain string throws and ends the bind.
                if (!choice.isNull("selected")) {
                    selectedJsonArray = choice.getJSONArray("selected");
                }


                // the first two children of the container are not checkboxes
                int realCount = 2;
                // realCount walks the CheckBoxes already in the layout, so the layout must provide
                // one CheckBox child for each non-blank value.
                for (int k = 0; k < jar.length(); k++) {
                    if (jar.get(k).toString().trim().length() > 0) {
                        final CheckBox cb = (CheckBox) holder2.container.getChildAt(realCount);
                        cb.setText(jar.get(k).toString());
                        cb.setId(position + k + 1024);
                        // The listener is removed before the box is reset and restored, so these
                        // programmatic changes do not edit the model; a new listener is attached
                        // once restoring is done.
                        cb.setOnCheckedChangeListener(null);
                        cb.setChecked(false);
                        cb.setVisibility(View.VISIBLE);

                        if (!choice.isNull("selected") || item.value.length() > 0) {
                            JSONArray jsonArray;
                            // Chooses which checked values to restore: the JSON default before any
                            // validation, otherwise the model's comma-split value, and the JSON
                            // default again if the model is empty.
                            if (error_row == -2 && selectedJsonArray != null) {
                                jsonArray = selectedJsonArray;


                            } else if (item.value.length() > 0) {
                                jsonArray = new JSONArray();
                                String[] selected = item.value.split(",");

                                for (int a = 0; a < selected.length; a++) {
                                    jsonArray.put(selected[a]);
                                }
                            } else {
                                jsonArray = choice.getJSONArray("selected");
                            }

                            for (int j = 0; j < jsonArray.length(); j++) {
                                if (jar.get(k).toString().trim().equalsIgnoreCase(jsonArray.get(j).toString().trim())) {
                                    cb.setChecked(true);
                                    String str;
                                    // Merges the matched box into item.value: the first match is
                                    // copied as is, an entry already present is kept, and anything
                                    // else is appended. For example, "A" plus a matched "B" gives
                                    // "A,B".
                                    if (item.value.length() == 0) {
                                        str = jsonArray.get(j).toString();
                                    } else if (ArrayUtils.contains(item.value.split(","), cb.getText().toString())) {
                                        str = item.value;
                                    } else {
                                        String[] d = item.value.split(",");
                                        // add the value to the array
                                        d = Arrays.copyOf(d, d.length + 1);
                                        d[d.length - 1] = cb.getText().toString();
                                        str = StringUtils.join(d, ",");
                                    }

                                    item.value = str;

                                }
                            }
                            // Drops empty pieces left by splitting, so ",A,,B" becomes "A,B".
                            String[] data = item.value.split(",");
                            List<String> d = new ArrayList<>();
                            for (int f = 0; f < data.length; f++) {
                                d.add(data[f]);
                            }

                            Iterator<String> iter = d.iterator();
                            while (iter.hasNext()) {
                                String str = iter.next();
                                if (str.trim().length() == 0 || str.trim().equalsIgnoreCase("")) {
                                    iter.remove();
                                }
                            }
                            item.value = StringUtils.join(d, ",");
                        }
                        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {


                                // Checking appends the box text. Unchecking removes every entry
                                // equal to it, ignoring case and surrounding spaces, so "A,B,C"
                                // with B unchecked becomes "A,C". The same empty-piece cleanup
                                // then follows.
                                if (b) {

                                    if (item.value.length() == 0) {
                                        item.value = cb.getText().toString();
                                    } else {
                                        String[] data = item.value.split(",");
                                        // add the value to the array
                                        data = Arrays.copyOf(data, data.length + 1);
                                        data[data.length - 1] = cb.getText().toString();
                                        item.value = StringUtils.join(data, ",");

                                    }


                                } else {
                                    if (item.value.length() > 0) {

                                        String[] data = item.value.split(",");
                                        List<String> d = new ArrayList<>();
                                        for (int f = 0; f < data.length; f++) {
                                            d.add(data[f]);
                                        }

                                        Iterator<String> iter = d.iterator();
                                        while (iter.hasNext()) {
                                            String str = iter.next();
                                            if (str.trim().equalsIgnoreCase(cb.getText().toString().trim())) {
                                                iter.remove();
                                            }
                                        }
                                        item.value = StringUtils.join(d, ",");

                                    }

                                }


                                String[] data = item.value.split(",");
                                List<String> d = new ArrayList<>();
                                for (int f = 0; f < data.length; f++) {
                                    d.add(data[f]);
                                }

                                Iterator<String> iter = d.iterator();
                                while (iter.hasNext()) {
                                    String str = iter.next();
                                    if (str.trim().length() == 0 || str.trim().equalsIgnoreCase("")) {
                                        iter.remove();
                                    }
                                }
                                item.value = StringUtils.join(d, ",");

                            }
                        });


                        realCount += 1;
                    }
                }

                // Hides the leftover boxes so a recycled row with fewer values shows none from its
                // earlier binding.
                for (int r = realCount; r < holder2.container.getChildCount(); r++) {
                    holder.container.getChildAt(r).setVisibility(View.GONE);
                }


            } else if (getItemViewType(position) == RADIO) {

                final VHRadio holder2 = (VHRadio) holder;

                JSONArray jar = choice.getJSONArray("row_values");

                final RadioGroup rg = holder2.radioGroup;
                String selected = null;
                // selected is taken from the model, then from the JSON default, and otherwise
                // stays null.
                if (!choice.isNull("selected") || item.value.length() > 0) {

                    if (item.value.length() > 0) {
                        selected = item.value;

                    } else {
                        selected = choice.get("selected").toString().trim();
                    }
                    item.value = selected;

                }
                final String finalSelected = selected;
                // Looks the checked button up by id and stores its text, which is why each
                // button's id is set before it is checked.
                final RadioGroup.OnCheckedChangeListener o = new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup radioGroup, int i) {
                        int selectedId = radioGroup.getCheckedRadioButtonId();
                        RadioButton r = holder.container.findViewById(selectedId);

                        item.value = r.getText().toString();

                    }
                };
                rg.setOnCheckedChangeListener(o);

                int realCount = 0;
                for (int k = 0; k < jar.length(); k++) {
                    if (jar.get(k).toString().trim().length() > 0) {

                        RadioButton rb = (RadioButton) rg.getChildAt(realCount);
                        rb.setVisibility(View.VISIBLE);
                        rb.setText(jar.get(k).toString().trim());
                        rb.setId(k + position + 1024);


                        if (finalSelected != null) {
                            if (jar.get(k).toString().trim().equalsIgnoreCase(finalSelected.trim())) {
                                // The listener is detached during clearCheck so the no-selection
                                // callback never reaches it. Reattaching it before
                                // rb.setChecked(true) lets that call write the button's text into
                                // item.value.
                                rg.setOnCheckedChangeListener(null);
                                rg.clearCheck();
                                rg.setOnCheckedChangeListener(o);
                                rb.setChecked(true);
                            }

                        } else {
                            // With nothing selected, the group is cleared once, at the first
                            // visible button, and the answer is emptied.
                            if (realCount == 0) {
                                rg.setOnCheckedChangeListener(null);
                                rg.clearCheck();
                                rg.setOnCheckedChangeListener(o);
                                item.value = "";
                            }
                        }
                        realCount += 1;

                    }

                }
                // Hides the leftover radio buttons from earlier bindings of a recycled view.
                for (int r = realCount; r < holder2.radioGroup.getChildCount(); r++) {
                    holder2.radioGroup.getChildAt(r).setVisibility(View.GONE);
                }

            } else {
                VHTextBox holder3 = (VHTextBox) holder;
                holder3.editText.setId(position + 1024);
                // The old watcher captured the previous item bound to this view, so removing it
                // first keeps setText from overwriting that item's answer.
                holder3.editText.removeTextChangedListener(holder3.watcher);
                holder3.editText.setText("");

                // Restores the model value first, then the JSON default; otherwise the field stays
                // blank.
                if (!choice.isNull("selected") || item.value.length() > 0) {

                    String selected;
                    if (item.value.length() > 0) {
                        selected = item.value;

                    } else {
                        selected = choice.get("selected").toString().trim();
                    }


                    item.value = selected;
                    holder3.editText.setText(selected.trim());



                }


                // Numeric fields store their text through setValue after NumberTextWatcher has
                // handled it; all other fields copy every change straight into item.value.
                if (item.is_numeric.equalsIgnoreCase("yes")) {
                    holder3.watcher = new FieldGetNumberTextWatcher(position,holder3.editText,Locale.ENGLISH,0);


                } else {
                    holder3.watcher = new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                            item.value = charSequence.toString();

                        }

                        @Override
                        public void afterTextChanged(Editable editable) {

                        }
                    };
                }
                holder3.editText.addTextChangedListener(holder3.watcher);


                if (getItemViewType(position) != TEXT_BOX) {
                    holder3.editText.setLines(3);
                    holder3.editText.setGravity(Gravity.TOP);
                }
            }


        } catch (Exception ex) {
            ex.printStackTrace();

        }
    }


    /**
     * Lets NumberTextWatcher process the edit first, then stores the EditText's resulting text at
     * pos. This adapter always passes 0 as maxDecimalDigits.
     */
    public class FieldGetNumberTextWatcher extends NumberTextWatcher {

        int pos;
        public FieldGetNumberTextWatcher(int pos,EditText editText, Locale l, int maxDecimalDigits) {
            super(editText, l, maxDecimalDigits);
            this.pos = pos;
        }

        @Override
        public void afterTextChanged(Editable s) {
            super.afterTextChanged(s);
            setValue(pos,et.getText().toString());
        }


    }

    /**
     * position must be a valid index into list, or get throws.
     */
    public void setValue(int position, String str) {
        InputDataModel d = list.get(position);
        d.value = str;
    }

    /**
     * Finds the first required row that has no value.
     *
     * @return index of that row, or -1 if all required rows are filled
     */
    public int validateItems() {
        // The result is kept in error_row, so later binds by this adapter highlight that row and
        // the checkbox bind stops preferring the JSON default. Example: with rows [optional,
        // required-empty, required-empty] the method returns 1.
        error_row = -1;


        for (int i = 0; i < list.size(); i++) {
            InputDataModel inputDataModel = list.get(i);
            if (inputDataModel.is_force.equalsIgnoreCase("yes") && inputDataModel.value.length() == 0) {
                error_row = i;
                break;

            }

        }
        return error_row;
    }


    /**
     * Returns the same list object the adapter writes answers into.
     */
    public List<InputDataModel> getItems() {
        return list;
    }


    @Override
    public int getItemCount() {
        // Counts from objects, so list must have at least this many entries.
        return objects.size();
    }

    public class VHTextBox extends VHG {

        LinearLayout container;
        TextView title_tv;
        EditText editText;
        /**
         * Holds the watcher currently attached to editText so the next bind can remove it.
         */
        TextWatcher watcher;

        public VHTextBox(View itemView) {
            super(itemView);

            this.container = itemView.findViewById(R.id.linearMain);
            this.title_tv = itemView.findViewById(R.id.title_tv);
            this.editText = itemView.findViewById(R.id.edit_text);

        }


    }

    public class VHSpinner extends VHG {
        LinearLayout container;
        TextView title_tv;
        Spinner spinner;


        public VHSpinner(View itemView) {
            super(itemView);

            this.container = itemView.findViewById(R.id.linearMain);
            this.title_tv = itemView.findViewById(R.id.title_tv);
            this.spinner = itemView.findViewById(R.id.spinner);


        }


    }

    public class VHCheckBox extends VHG {
        LinearLayout container;


        public VHCheckBox(View itemView) {
            super(itemView);

            this.container = itemView.findViewById(R.id.linearMain);


        }


    }

    public class VHRadio extends VHG {
        LinearLayout container;
        RadioGroup radioGroup;


        public VHRadio(View itemView) {
            super(itemView);

            this.container = itemView.findViewById(R.id.linearMain);
            this.radioGroup = itemView.findViewById(R.id.radioGroup);


        }


    }

    /**
     * Base holder for the views every field layout shares; bind code reaches the title and hint
     * through these fields.
     */
    public class VHG extends RecyclerView.ViewHolder {
        LinearLayout container;
        LinearLayout hint_ll;
        TextView title_tv;
        TextView hint_tv;


        public VHG(View itemView) {
            super(itemView);

            this.container = itemView.findViewById(R.id.linearMain);
            this.hint_ll = itemView.findViewById(R.id.hint_ll);
            this.title_tv = itemView.findViewById(R.id.title_tv);
            this.hint_tv = itemView.findViewById(R.id.hint_tv);


        }


    }


}
