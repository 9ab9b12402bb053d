package ixtavia.airtel.com.fesibilityapp.util;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

/**
 * Puts a prompt row at position 0 in front of another adapter's rows, so that the spinner shows
 * the prompt until the user picks an item. Position N here is position N - 1 of the wrapped adapter.
 */
public class NothingSelectedSpinnerAdapter implements SpinnerAdapter {

    private static final int EXTRA = 1;
    private final SpinnerAdapter adapter;
    private final int promptLayout;
    private final LayoutInflater layoutInflater;
    private String promptText;

    public NothingSelectedSpinnerAdapter(SpinnerAdapter adapter, int promptLayout, Context context) {
        this.adapter = adapter;
        this.promptLayout = promptLayout;
        this.layoutInflater = LayoutInflater.from(context);
    }

    public void setPromptText(String promptText) {
        this.promptText = promptText;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position == 0) {
            TextView prompt = (TextView) layoutInflater.inflate(promptLayout, parent, false);
            prompt.setText(promptText);
            return prompt;
        }
        return adapter.getView(position - EXTRA, null, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (position == 0) {
            return getView(0, null, parent);
        }
        return adapter.getDropDownView(position - EXTRA, null, parent);
    }

    @Override
    public int getCount() {
        int count = adapter.getCount();
        return count == 0 ? 0 : count + EXTRA;
    }

    @Override
    public Object getItem(int position) {
        return position == 0 ? null : adapter.getItem(position - EXTRA);
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        return position >= EXTRA ? adapter.getItemId(position - EXTRA) : position - EXTRA;
    }

    @Override
    public boolean hasStableIds() {
        return adapter.hasStableIds();
    }

    @Override
    public boolean isEmpty() {
        return adapter.isEmpty();
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        adapter.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        adapter.unregisterDataSetObserver(observer);
    }
}
