/*
 * Shows a list of SelectableItem entries as rows with a label and a checkbox, in both the closed
 * view and the drop-down view. getView and getDropDownView both go through bindView, which
 * inflates or reuses a row and tags its checkbox with the current position. The checkbox listener
 * writes the new state back into the matching item. It also keeps selectedItems, a list of checked
 * labels, in step with the items.
 */
package com.ks.apratikriya.controller;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.ks.apratikriya.R;

import java.util.ArrayList;
import java.util.List;

public class CheckableSpinnerAdapter extends ArrayAdapter<SelectableItem> {
    private Context context;
    private CheckableSpinnerAdapter adapter;
    private boolean initialized = false;
    /**
     * Holds labels, not positions, so two items with the same label share one entry.
     */
    public ArrayList<String> selectedItems = new ArrayList<String>();
    private ArrayList<SelectableItem> items;
    sendNotification notifier = new sendNotification();
    /**
     * A field, not a local, so every bindView call overwrites it; it refers only to the last row
     * bound.
     */
    ViewHolder holder = new ViewHolder();

    private class ViewHolder{
        private TextView textView;
        private CheckBox checkBox;
    }
    public CheckableSpinnerAdapter(Context context, int textViewResourceId, List<SelectableItem> items){
        super(context,textViewResourceId, items);
        this.context = context;
        // The list passed in must be an ArrayList or this cast throws ClassCastException; the
        // field keeps the caller's list itself.
        this.items = (ArrayList<SelectableItem>) items;
        this.adapter = this;
    }
    public View bindView(final int position, final View view, final ViewGroup parent){
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater)
                    this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View newView = inflater.inflate(R.layout.spinner_item, null);
            holder = new ViewHolder();
            holder.textView = (TextView) newView.findViewById(R.id.text);
            holder.checkBox = (CheckBox) newView.findViewById(R.id.checkbox);
                // The listener is attached only when a row is created. Reused rows keep it and
                // find their item through the checkbox tag, so the tag must be updated before
                // setChecked.
                holder.checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        Integer index = (Integer) buttonView.getTag();
                        String name = items.get(index).getLabel().toString();
                        items.get(index).setChecked(isChecked);
                        if(isChecked){
                            // This check prevents a duplicate label when setChecked in bindView
                            // fires the listener for an item that is already checked.
                            if(!selectedItems.contains(name)) {
                                selectedItems.add(name);
                                System.out.println(isChecked+name);
                            }
                        }else{
                            try {
                                System.out.println(isChecked + name);
                                // indexOf returns -1 for a label not in the list, which makes
                                // remove throw; the empty catch then leaves the list unchanged.
                                int posToRemove = selectedItems.indexOf(name);
                                selectedItems.remove(posToRemove);
                            }
                            catch(Exception e){

                            }

                        }
                        System.out.println(selectedItems);
                    }
                });
            newView.setTag(holder);
            newView.setTag(R.id.text, holder.textView);
            newView.setTag(R.id.checkbox, holder.checkBox);
            // Set before setChecked, because setChecked can fire the listener, which reads this
            // tag to choose the item, e.g. a row rebound from 0 to 4 updates item 4.
            holder.checkBox.setTag(position);
            holder.textView.setText(items.get(position).getLabel());
            holder.checkBox.setChecked(items.get(position).isChecked());
            // Rows whose label is one of these three placeholder labels hide the checkbox.
            // INVISIBLE still reserves the checkbox's space in the row.
            if(items.get(position).getLabel().toString().equals("Select Route")||items.get(position).getLabel().toString().equals("Select Area")
                    ||items.get(position).getLabel().toString().equals("Select Batch")){
                holder.checkBox.setVisibility(View.INVISIBLE);
            }
            else{
                holder.checkBox.setVisibility(View.VISIBLE);
            }

            return newView;
        }
        else{
            // The view must be one this method built, since its plain tag is cast to ViewHolder.
            holder = (ViewHolder)view.getTag();
            holder.checkBox.setTag(position);
            holder.textView.setText(items.get(position).getLabel());
            holder.checkBox.setChecked(items.get(position).isChecked());
            if(items.get(position).getLabel().toString().equals("Select Route")||items.get(position).getLabel().toString().equals("Select Area")
                    ||items.get(position).getLabel().toString().equals("Select Batch")){
                holder.checkBox.setVisibility(View.INVISIBLE);
            }
            else{
                holder.checkBox.setVisibility(View.VISIBLE);
            }
            return view;
        }
    }
    @Override
    public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
        return bindView(position, cnvtView, prnt);
    }
    @Override
    public View getView(int pos, View cnvtView, ViewGroup prnt) {
        return bindView(pos, cnvtView, prnt);

    }
}
