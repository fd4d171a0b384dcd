/*
 * Collects the shipping mode, shipment type, time slot and a free-text instruction, then hands the
 * finished shipment to the activity. Each choice list is read from a JSON value in the "waybill"
 * preferences and shown in a spinner. Picking an item copies its text into a matching EditText,
 * and tapping that EditText opens the spinner. On next, the EditText values and the instruction
 * are written into the static shipment held by AddPickupRequestActivity, which is created there if
 * absent, and addDoneShipment is called. Back returns to the previous page.
 */
package co.quavidor.app.pickuprequest;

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
import android.widget.Spinner;
import android.widget.TextView;

import co.quavidor.app.R;
import co.quavidor.app.parser.Shipments;
import co.quavidor.app.parser.VariableParser;
import co.quavidor.app.utils.adapter.SpinnerAdapter;

import com.google.gson.Gson;

import java.util.ArrayList;

public class ShipmentInfoFragment extends Fragment implements View.OnClickListener{

    TextView nextPage;
    TextView backPage;
    Spinner modeSpinner;
    Spinner typeSpinner;
    Spinner timeSpinner;
    /**
     * Hold the chosen texts that onClick saves; the spinner selection listeners fill them.
     */
    EditText mode;
    EditText type;
    EditText time;
    /**
     * Back the three spinners; the position i passed to onItemSelected indexes directly into these
     * lists.
     */
    ArrayList<String> modeList = null;
    ArrayList<String> typeList = null;
    ArrayList<String> timeList = null;
    TextInputLayout instruction = null;
    public ShipmentInfoFragment() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_shipmentinfo,container,false);
        nextPage = (TextView)view.findViewById(R.id.next);
        backPage = (TextView)view.findViewById(R.id.back);
        backPage.setVisibility(View.VISIBLE);
        modeSpinner = (Spinner)view.findViewById(R.id.modespinner);
        typeSpinner = (Spinner)view.findViewById(R.id.typespinner);
        timeSpinner = (Spinner)view.findViewById(R.id.timespinner);
        mode = (EditText)view.findViewById(R.id.mode);
        type = (EditText)view.findViewById(R.id.type);
        time = (EditText)view.findViewById(R.id.time);
        instruction = (TextInputLayout)view.findViewById(R.id.instruction);
        final SharedPreferences prefs = getActivity().getSharedPreferences("waybill",Context.MODE_PRIVATE);
        modeList = new ArrayList<>();
        // The stored value is parsed as a VariableParser, of which only the shipping_mode list is
        // used. A missing key, a null parse result or a null list leaves modeList empty.
        String modeJson = prefs.getString("shipping_mode","");
        if(!modeJson.equalsIgnoreCase("")) {
            VariableParser parser = new Gson().fromJson(modeJson, VariableParser.class);
            if(parser != null && parser.getShipping_mode() != null) {
                modeList.addAll(parser.getShipping_mode());
            }
        }
        SpinnerAdapter modeAdapter = new SpinnerAdapter(getActivity(), R.layout.spinnerlayout, modeList);
        modeSpinner.setAdapter(modeAdapter);
        // If the list is empty there is no item to select, so this listener never fills mode.
        modeSpinner.setSelection(0);
        modeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Copies the chosen item into the EditText that onClick reads, keeping the field
                // and the spinner in step.
                mode.setText("" + modeList.get(i).toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        typeList = new ArrayList<>();
        // Same pattern as the mode list, using the shipment_type list from its own preferences
        // key.
        String typeJson = prefs.getString("shipment_type","");
        if(!typeJson.equalsIgnoreCase("")) {
            VariableParser parser = new Gson().fromJson(typeJson, VariableParser.class);
            if(parser != null && parser.getShipment_type() != null) {
                typeList.addAll(parser.getShipment_type());
            }
        }
        SpinnerAdapter typeAdapter = new SpinnerAdapter(getActivity(), R.layout.spinnerlayout, typeList);
        typeSpinner.setAdapter(typeAdapter);
        typeSpinner.setSelection(0);
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                type.setText("" + typeList.get(i).toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        timeList = new ArrayList<>();
        // Same pattern again, using the timeslot list.
        String timeSlotJson = prefs.getString("timeslot","");
        if(!timeSlotJson.equalsIgnoreCase("")) {
            VariableParser parser = new Gson().fromJson(timeSlotJson, VariableParser.class);
            if(parser != null && parser.getTimeslot() != null) {
                timeList.addAll(parser.getTimeslot());
            }
        }
        SpinnerAdapter timeAdapter = new SpinnerAdapter(getActivity(), R.layout.spinnerlayout, timeList);
        timeSpinner.setAdapter(timeAdapter);
        timeSpinner.setSelection(0);
        timeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                time.setText("" + timeList.get(i).toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // The three EditTexts get this listener too, so tapping them is routed to onClick and
        // opens their spinners.
        nextPage.setOnClickListener(this);
        backPage.setOnClickListener(this);
        type.setOnClickListener(this);
        time.setOnClickListener(this);
        mode.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.next){
            Shipments shipments = AddPickupRequestActivity.shipment;
            if(shipments == null){
                shipments = new Shipments();
                // The new object is stored in the static field, so the values set below stay
                // reachable from the activity.
                AddPickupRequestActivity.shipment = shipments;
            }
            // No validation is done here, so empty texts are saved as they are.
            shipments.setMode(mode.getText().toString());
            shipments.setType(type.getText().toString());
            shipments.setTimeSlot(time.getText().toString());
            // The instruction is optional free text, read directly from its input layout.
            shipments.setInstruction(instruction.getEditText().getText().toString());
            ((AddPickupRequestActivity)getActivity()).addDoneShipment();
        }
        else if(view.getId() == R.id.back){
            ((AddPickupRequestActivity)getActivity()).backPage();
        }
        else if(view.getId() == R.id.time){
            // Opens the spinner's dropdown; the selection listener then writes the chosen item
            // back into the field.
            timeSpinner.performClick();
        }
        else if(view.getId() == R.id.type){
            typeSpinner.performClick();
        }
        else if(view.getId() == R.id.mode){
            modeSpinner.performClick();
        }

    }
}
