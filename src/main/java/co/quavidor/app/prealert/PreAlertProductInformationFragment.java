/*
 * Builds the product list of a pre-alert shipment from a variable number of repeated input rows.
 * onCreateView reads the weight-unit hint and the currency hint from the "waybill" preferences
 * before adding the first row, so every row that addProductLayout adds carries those hints. Within
 * each row, three text watchers keep the total field at quantity × value + tax. Each row has a
 * delete icon, but the first one added has it hidden. On next, validate checks every row; the rows
 * are then turned, in display order, into Products objects stored on the host
 * AddPickupRequestActivity's shipment before moving on, while back hands off to the activity's
 * backPage.
 */
package co.quavidor.app.prealert;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.quavidor.app.R;
import co.quavidor.app.parser.Products;
import co.quavidor.app.parser.Shipments;
import co.quavidor.app.parser.VariableParser;
import co.quavidor.app.pickuprequest.AddPickupRequestActivity;

import com.google.gson.Gson;

import java.util.ArrayList;

public class PreAlertProductInformationFragment extends Fragment implements View.OnClickListener {

    TextView nextPage;
    TextView backPage;
    TextView addProduct;
    /**
     * Container holding one inflated product row per child; validate and onClick walk its children
     * by index.
     */
    LinearLayout additionalLayout;
    /**
     * Default hints, kept for weight when no weight setting is stored; the value hint is always
     * replaced in onCreateView.
     */
    String weightHint="weight";
    String valueHint="value";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view= LayoutInflater.from(getActivity()).inflate(R.layout.prealert_product_layout,container,false);
        nextPage=view.findViewById(R.id.next);
        backPage=view.findViewById(R.id.back);
        additionalLayout=view.findViewById(R.id.additionallayout);
        addProduct=view.findViewById(R.id.addProduct);
        backPage.setVisibility(View.VISIBLE);

        nextPage.setOnClickListener(this);
        backPage.setOnClickListener(this);
        addProduct.setOnClickListener(this);

        SharedPreferences preferences = getActivity().getSharedPreferences("waybill", Activity.MODE_PRIVATE);
        // The stored weight JSON is parsed into a VariableParser, and only the first entry of its
        // weight list becomes the unit label, e.g. a first entry of "kg" gives "weight ( kg )".
        String weightJson=preferences.getString("weight", "");
        if(!weightJson.equalsIgnoreCase("")){
            Gson gson=new Gson();
            VariableParser weightParser=gson.fromJson(weightJson,VariableParser.class);
            if(weightParser!=null&&weightParser.getWeight()!=null){
                weightHint="weight ( "+weightParser.getWeight().get(0)+" )";
            }
        }
        // Falls back to "DH" when business_currency is absent, giving the hint "Value ( DH )".
        valueHint="Value ( "+preferences.getString("business_currency","DH")+" )";
        // Must come after both hints are set, since addProductLayout copies them into the new row;
        // this first row is added to an empty container, so its delete icon is hidden.
        addProductLayout();
        
        return view;
    }


    /**
     * For each row in order it checks description, quantity, weight, value and total, marks the
     * first empty one and returns false; tax is not checked and may stay empty. Total is rewritten
     * by the row's watchers whenever quantity, value or tax changes, so it is empty only if the
     * user cleared it afterwards.
     */
    private boolean validate(){
        for(int i=0;i<additionalLayout.getChildCount();i++){
            View view=additionalLayout.getChildAt(i);
            if(((TextInputLayout)view.findViewById(R.id.description)).getEditText().getText().toString().equalsIgnoreCase("")){
                ((TextInputLayout)view.findViewById(R.id.description)).getEditText().setError("Enter name");
                return false;
            }
            if(((TextInputLayout)view.findViewById(R.id.quantity)).getEditText().getText().toString().equalsIgnoreCase("")){
                ((TextInputLayout)view.findViewById(R.id.quantity)).getEditText().setError("Enter qunadity");
                return false;
            }

            if(((TextInputLayout)view.findViewById(R.id.weight)).getEditText().getText().toString().equalsIgnoreCase("")){
                ((TextInputLayout)view.findViewById(R.id.weight)).setError("Enter weight");
                return false;
            }
            if(((TextInputLayout)view.findViewById(R.id.value)).getEditText().getText().toString().equalsIgnoreCase("")){
                ((TextInputLayout)view.findViewById(R.id.value)).getEditText().setError("Enter price");
                return false;
            }
            if(((TextInputLayout)view.findViewById(R.id.total)).getEditText().getText().toString().equalsIgnoreCase("")){
                ((TextInputLayout)view.findViewById(R.id.total)).getEditText().setError("Enter total");
                return false;
            }
        }

        return true;
    }

    @Override
    public void onClick(View view) {
        if(view.getId()==R.id.next){
            if(validate()){
                AddPickupRequestActivity activity=(AddPickupRequestActivity)(getActivity());
                Shipments shipment=activity.shipment;
                if(shipment==null){
                    shipment=new Shipments();
                    // A new shipment is attached to the activity at once, so the products set
                    // below are not lost.
                    activity.shipment=shipment;
                }
                // A fresh list replaces any earlier products, so going back and pressing next
                // again does not duplicate them.
                ArrayList<Products> products= new ArrayList<>();
                for(int i=0;i<additionalLayout.getChildCount();i++){
                    Products product= new Products();
                    View view1=additionalLayout.getChildAt(i);
                    product.setName(((TextInputLayout)view1.findViewById(R.id.description)).getEditText().getText().toString());
                    // Integer.parseInt needs whole-number text; validate only checks that the
                    // field is non-empty, so text such as "2.5" would throw NumberFormatException
                    // here.
                    product.setQuantity(Integer.parseInt(((TextInputLayout)view1.findViewById(R.id.quantity)).getEditText().getText().toString()));
                    // Weight, price, tax and total are stored as the raw field text, with total in
                    // the watcher's double format such as "39.5".
                    product.setWeight(((TextInputLayout)view1.findViewById(R.id.weight)).getEditText().getText().toString());
                    product.setPrice(((TextInputLayout)view1.findViewById(R.id.value)).getEditText().getText().toString());
                    product.setTax(((TextInputLayout)view1.findViewById(R.id.tax)).getEditText().getText().toString());
                    product.setTotal(((TextInputLayout)view1.findViewById(R.id.total)).getEditText().getText().toString());
                    products.add(product);
                }
                shipment.setProducts(products);
                ((AddPickupRequestActivity) getActivity()).nextPage();

            }

        }else if(view.getId()==R.id.back){
            ((AddPickupRequestActivity) getActivity()).backPage();
        }else if(view.getId()==R.id.addProduct){
            // Appends another row; the container already holds one, so this row shows its delete
            // icon.
            addProductLayout();
        }
    }

    /**
     * Inflates one product row, sets its hints, wires its watchers and delete icon, and appends
     * it. The anonymous classes capture this row's own views, so each row's watchers and delete
     * button act on that row alone.
     */
    private void addProductLayout(){
        // Inflated without a parent and attached by addView at the end.
        View view= LayoutInflater.from(getActivity()).inflate(R.layout.item_prealert_product_fragment,null);
        ImageView deleteView=view.findViewById(R.id.deleteView);
        TextInputLayout quantity=view.findViewById(R.id.quantity);
        TextInputLayout value=view.findViewById(R.id.value);
        TextInputLayout tax=view.findViewById(R.id.tax);
        TextInputLayout total=view.findViewById(R.id.total);
        TextInputLayout textInputLayout=view.findViewById(R.id.weight);
        textInputLayout.setHint(weightHint);
        value.setHint(valueHint);
        // Only a row added to an empty container hides its icon, so that first row cannot be
        // removed and the container always keeps at least one row.
        if(additionalLayout.getChildCount()<1){
            deleteView.setVisibility(View.GONE);
        }else {
            deleteView.setVisibility(View.VISIBLE);
        }
        // each watcher keeps total = quantity * value + tax
        quantity.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The edited field is read from s and the other two from their EditTexts; any text
                // that fails to parse counts as 0.
                double qunatity=0;
                if(!s.equals("")){
                    try {
                        qunatity=Double.parseDouble(s.toString());
                    }catch (Exception e){
                        qunatity=0;
                    }
                }
                double valueAmount=0;
                if(!value.getEditText().getText().toString().equalsIgnoreCase("")){
                    try {
                        valueAmount=Double.parseDouble(value.getEditText().getText().toString());
                    }catch (Exception e){
                        valueAmount=0;
                    }
                }

                double taxAmount=0;
                if(!tax.getEditText().getText().toString().equalsIgnoreCase("")){
                    try {
                        taxAmount=Double.parseDouble(tax.getEditText().getText().toString());
                    }catch (Exception e){

                    }
                }

                // E.g. quantity 3, value 12.5, tax 2 gives 3 × 12.5 + 2 = 39.5, shown as "39.5";
                // quantity 3 and value 4 with no tax shows "12.0", since string concatenation of a
                // double keeps the decimal part.
                double totalAmount=qunatity*valueAmount+taxAmount;
                // Total has no watcher of its own, so writing it here starts no further
                // recalculation.
                total.getEditText().setText(""+totalAmount);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        value.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same formula as the quantity watcher, but the new value comes from s while
                // quantity and tax are read from their fields.
                double valueAmount=0;
                if(!s.equals("")){
                    try {
                        valueAmount=Double.parseDouble(s.toString());
                    }catch (Exception e){
                        valueAmount=0;
                    }
                }
                double qunatity=0;
                if(!quantity.getEditText().getText().toString().equalsIgnoreCase("")){
                    try {
                        qunatity=Double.parseDouble(quantity.getEditText().getText().toString());
                    }catch (Exception e){
                        qunatity=0;
                    }
                }

                double taxAmount=0;
                if(!tax.getEditText().getText().toString().equalsIgnoreCase("")){
                    try {
                        taxAmount=Double.parseDouble(tax.getEditText().getText().toString());
                    }catch (Exception e){

                    }
                }

                double totalAmount=qunatity*valueAmount+taxAmount;
                total.getEditText().setText(""+totalAmount);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        tax.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same formula again, with the new tax taken from s; because taxAmount starts at
                // 0, unparsable tax text counts as zero.
                double taxAmount=0;
                if(!s.equals("")){
                    try {
                        taxAmount=Double.parseDouble(s.toString());
                    }catch (Exception e){
                        taxAmount=0;
                    }
                }
                double qunatity=0;
                if(!quantity.getEditText().getText().toString().equalsIgnoreCase("")){
                    try {
                        qunatity=Double.parseDouble(quantity.getEditText().getText().toString());
                    }catch (Exception e){
                        qunatity=0;
                    }
                }

                double valueAmount=0;
                if(!value.getEditText().getText().toString().equalsIgnoreCase("")){
                    try {
                        valueAmount=Double.parseDouble(value.getEditText().getText().toString());
                    }catch (Exception e){
                        valueAmount=0;
                    }
                }

                double totalAmount=qunatity*valueAmount+taxAmount;
                total.getEditText().setText(""+totalAmount);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes this row's own captured view rather than a view looked up by index.
                if(additionalLayout.getChildCount()>0) {
                    additionalLayout.removeView(view);
                }
            }
        });
        // Rows are appended at the end, so they display, are validated and become products in the
        // order they were added.
        additionalLayout.addView(view);

    }


}
