/*
 * Backs a spinner with a list of strings. The closed spinner and each drop-down row use the same
 * spinnerlayout view, with the text set to the string at that position.
 */
package co.quavidor.app.utils.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import co.quavidor.app.R;

import java.util.ArrayList;

public class SpinnerAdapter extends ArrayAdapter<String> {

    /**
     * The same list is handed to the super constructor; getCount and getView read this field, so
     * its size sets the number of rows.
     */
    ArrayList<String> list;
    Context context;

    public SpinnerAdapter(Context context, int resource,ArrayList<String> list) {
        super(context, resource, list);
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call with no parent attached, and convertView is never
        // reused.
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.spinnerlayout, null, false);
        TextView tv = (TextView) v.findViewById(R.id.spinnertext);
        tv.setText(list.get(position));
        return v;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView, parent);
    }
}
