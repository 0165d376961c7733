/*
 * List preference whose dialog shows a custom single-choice list with no positive button, where
 * tapping a row selects and saves that value at once. onPrepareDialogBuilder records the current
 * index, onItemClick records the tapped row and closes the dialog, and onDialogClosed writes the
 * chosen entry value through the change listener.
 */
package com.privenex.taflib.ui.components;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.privenex.killalm.R;

public class ThemedListPreference extends ListPreference implements
   AdapterView.OnItemClickListener {
   /**
    * Index into the entry values of the row to save; it is -1 when the current value matches no
    * entry.
    */
   public int selectedIndex;

   public ThemedListPreference(Context context, AttributeSet attrs) {
      super(context, attrs);
   }

   @Override
   public final View onCreateDialogView() {
      View view = View.inflate(this.getContext(), R.layout.taf_custom_listpref, null);
      ListView listView = (ListView)view.findViewById(android.R.id.list);
      ListAdapter adapter = new ArrayAdapter(this.getContext(), android.R.layout.select_dialog_singlechoice, this.getEntries());
      listView.setAdapter(adapter);
      listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
      String value = this.getValue();
      int index = this.findIndexOfValue(value);
      // The row for the stored value starts checked.
      listView.setItemChecked(index, true);
      listView.setOnItemClickListener(this);
      return view;
   }

   @Override
   public final void onDialogClosed(boolean positiveResult) {
      // the positive result is applied below: the parent's clicked index is never set here
      super.onDialogClosed(false);
      if (positiveResult && this.selectedIndex >= 0) {
         CharSequence[] entryValues = this.getEntryValues();
         if (entryValues != null) {
            String value = entryValues[this.selectedIndex].toString();
            // The value is saved only if the change listener accepts it.
            if (this.callChangeListener(value)) {
               this.setValue(value);
            }
         }
      }

   }

   @Override
   public final void onItemClick(AdapterView parent, View view, int position, long id) {
      this.selectedIndex = position;
      // Sending BUTTON_POSITIVE through onClick makes the later onDialogClosed see a positive
      // result. For example, tapping row 1 with values a, b and c saves b.
      this.onClick(this.getDialog(), DialogInterface.BUTTON_POSITIVE);
      this.getDialog().dismiss();
   }

   @Override
   public final void onPrepareDialogBuilder(AlertDialog.Builder builder) {
      CharSequence[] entries = this.getEntries();
      if (entries != null) {
         CharSequence[] entryValues = this.getEntryValues();
         if (entryValues != null) {
            String value = this.getValue();
            int index = this.findIndexOfValue(value);
            this.selectedIndex = index;
            // Returning here skips the parent's setup, so the list comes only from the custom view
            // and the dialog has no positive button.
            builder.setPositiveButton(null, null);
            return;
         }
      }

      // Without both entries and entry values, the parent's own builder setup runs instead.
      super.onPrepareDialogBuilder(builder);
   }


}
