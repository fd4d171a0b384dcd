/*
 * Second page of the pickup request, where the user picks a shipping mode and a shipment type.
 * Both option lists are read from JSON in the "waybill" SharedPreferences and parsed with Gson
 * into VariableParser. Each spinner copies its selection into a matching EditText, and tapping
 * that EditText opens the spinner. On Next, the two texts are written onto the shared
 * AddPickupRequestActivity.shipment before the activity moves on; Back returns to the previous
 * page.
 */
package co.quavidor.app.prealert;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import co.quavidor.app.R;
import co.quavidor.app.parser.Shipments;
import co.quavidor.app.parser.VariableParser;
import co.quavidor.app.pickuprequest.AddPickupRequestActivity;
import co.quavidor.app.utils.adapter.SpinnerAdapter;

import com.google.gson.Gson;

import java.util.ArrayList;

public class ShipmentInformationFragment extends Fragment implements View.OnClickListener {

    /**
     * Show the current spinner choices; onClick reads them into the shipment.
     */
    EditText type, mode;
    TextInputLayout instruction = null;
    TextView nextPage, backPage;
    ArrayList<String> modeList = null;
    ArrayList<String> typeList = null;
    RelativeLayout timeLayout = null;
    Spinner modeSpinner, typeSpinner;
    TextView timeText;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_shipmentinfo, container, false);

        nextPage = (TextView) view.findViewById(R.id.next);
        backPage = (TextView) view.findViewById(R.id.back);
        timeText = (TextView) view.findViewById(R.id.time_text);

        backPage.setVisibility(View.VISIBLE);

        modeSpinner = (Spinner) view.findViewById(R.id.modespinner);
        typeSpinner = (Spinner) view.findViewById(R.id.typespinner);
        mode = (EditText) view.findViewById(R.id.mode);
        type = (EditText) view.findViewById(R.id.type);
        timeLayout = (RelativeLayout) view.findViewById(R.id.timelayout);
        instruction = (TextInputLayout) view.findViewById(R.id.instruction);
        // The time row, its label and the instruction field are hidden on this page.
        timeText.setVisibility(View.GONE);
        timeLayout.setVisibility(View.GONE);
        instruction.setVisibility(View.GONE);
        nextPage.setText("Next");

        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("waybill", Context.MODE_PRIVATE);
        modeList = new ArrayList<>();
        // A missing or empty entry, or JSON that parses to null or lacks the list, leaves modeList
        // empty and the spinner without options.
        String modeJson = sharedPreferences.getString("shipping_mode", "");
        if (!modeJson.equalsIgnoreCase("")) {
            VariableParser modeParser = new Gson().fromJson(modeJson, VariableParser.class);
            if (modeParser != null && modeParser.getShipping_mode() != null)
                modeList.addAll(modeParser.getShipping_mode());
        }
        SpinnerAdapter spinnerAdapter = new SpinnerAdapter(getActivity(), R.layout.spinnerlayout, modeList);
        modeSpinner.setAdapter(spinnerAdapter);
        modeSpinner.setSelection(0);
        modeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Mirrors the selected mode into the EditText so onClick can read it as plain
                // text.
                mode.setText(modeList.get(i).toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        typeList = new ArrayList<>();
        // Same parsing path as the mode list, using the shipment_type key.
        String typeJson = sharedPreferences.getString("shipment_type", "");
        if (!typeJson.equalsIgnoreCase("")) {
            VariableParser typeParser = new Gson().fromJson(typeJson, VariableParser.class);
            if (typeParser != null && typeParser.getShipment_type() != null)
                typeList.addAll(typeParser.getShipment_type());
        }
        SpinnerAdapter typeSpinnerAdapter = new SpinnerAdapter(getActivity(), R.layout.spinnerlayout, typeList);
        typeSpinner.setAdapter(typeSpinnerAdapter);
        typeSpinner.setSelection(0);
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                type.setText(typeList.get(i).toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        nextPage.setOnClickListener(this);
        backPage.setOnClickListener(this);
        type.setOnClickListener(this);
        mode.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.next) {
            // Normally holds the object set by PurchaseInformationFragment. A new one is created
            // and stored only if none exists, so the mode and type are never lost.
            Shipments shipments = AddPickupRequestActivity.shipment;
            if (shipments == null) {
                shipments = new Shipments();
                AddPickupRequestActivity.shipment = shipments;
            }
            shipments.setMode(mode.getText().toString());
            shipments.setType(type.getText().toString());
            ((AddPickupRequestActivity) getActivity()).nextPage();
        } else if (view.getId() == R.id.back) {
            ((AddPickupRequestActivity) getActivity()).backPage();
        } else if (view.getId() == R.id.type) {
            // Taps on the read-only-looking text fields open the matching spinner's dropdown.
            typeSpinner.performClick();
        } else if (view.getId() == R.id.mode) {
            modeSpinner.performClick();
        }
    }
}
