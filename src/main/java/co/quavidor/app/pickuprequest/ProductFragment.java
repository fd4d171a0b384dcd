/*
 * Collects one or more product lines for a pickup request and hands them to the hosting
 * AddPickupRequestActivity. onCreateView sets the weight and value hints from saved preferences.
 * The add button inflates extra product rows into additionalLayout with the same hints, each row
 * with its own delete button. On next, validate checks the main row and then every extra row;
 * onClick then builds a Products list in on-screen order, sets it on a Shipments object and asks
 * the activity for the next page, while back returns to the previous page.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.quavidor.app.R;
import co.quavidor.app.parser.Products;
import co.quavidor.app.parser.Shipments;
import co.quavidor.app.parser.VariableParser;

import com.google.gson.Gson;

import java.util.ArrayList;

public class ProductFragment extends Fragment implements View.OnClickListener {
    //UI Field
    TextView nextPage, backPage;
    TextView addProduct;
    LinearLayout additionalLayout;
    TextInputLayout description, weight, quandity, value, total;
    /**
     * These hints are reused for each added row so its labels match the main row. weightHint keeps
     * its plain default when no weight preference is saved.
     */
    String weightHint="weight",valueHint="value";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.product_fragment, container, false);
        nextPage = (TextView) v.findViewById(R.id.next);
        backPage = (TextView) v.findViewById(R.id.back);
        description = (TextInputLayout) v.findViewById(R.id.description);
        weight = (TextInputLayout) v.findViewById(R.id.weight);
        quandity = (TextInputLayout) v.findViewById(R.id.quantity);
        value = (TextInputLayout) v.findViewById(R.id.value);
        total = (TextInputLayout) v.findViewById(R.id.total);
        additionalLayout = (LinearLayout) v.findViewById(R.id.additionallayout);
        addProduct = (TextView) v.findViewById(R.id.addProduct);
        // Back is made visible here so this page can return to the previous one.
        backPage.setVisibility(View.VISIBLE);
        nextPage.setOnClickListener(this);
        backPage.setOnClickListener(this);
        addProduct.setOnClickListener(this);
        SharedPreferences sharedPreferences=getActivity().getSharedPreferences("waybill", Context.MODE_PRIVATE);
        String weightUnits=sharedPreferences.getString("weight","");
        // The weight preference holds JSON that Gson parses into VariableParser, and the first
        // entry of its weight list becomes the unit; a list starting with kg gives the hint weight
        // ( kg ). With no saved preference, the layout's own weight hint is left as it is.
        if(!weightUnits.equalsIgnoreCase("")){
          VariableParser variableParser= new Gson().fromJson(weightUnits,VariableParser.class);
            if(variableParser!=null&&variableParser.getWeight()!=null)
            {
                weightHint="weight ( "+variableParser.getWeight().get(0)+" )";
                weight.setHint("weight ( "+variableParser.getWeight().get(0)+" )");
            } else {
                weight.setHint("weight");
            }

        }
        // The currency falls back to DH when business_currency is not saved, which gives the hint
        // Value ( DH ).
        String currencyType=sharedPreferences.getString("business_currency","DH");
        valueHint="Value ( "+currencyType+" )";
        value.setHint("Value ( "+currencyType+" )");
        return v;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.next) {
            if (validate()) {
                // The list is set on the activity's static shipment. When that is null, a new
                // Shipments object receives the list instead.
                Shipments shipment = AddPickupRequestActivity.shipment;
                if (shipment == null)
                    shipment = new Shipments();
                ArrayList<Products> products = new ArrayList<>();
                Products products1 = new Products();
                products1.setName(description.getEditText().getText().toString());
                // validate only rules out empty text, so the quantity must be whole-number text or
                // Integer.parseInt throws NumberFormatException. Weight, price and total are kept
                // as strings.
                products1.setQuantity(Integer.parseInt(quandity.getEditText().getText().toString()));
                products1.setWeight(weight.getEditText().getText().toString());
                products1.setPrice(value.getEditText().getText().toString());
                products1.setTotal(total.getEditText().getText().toString());
                products.add(products1);
                // Extra rows are read in on-screen order after the main row, so the list order
                // matches the visual order.
                for (int i = 0; i < additionalLayout.getChildCount(); i++) {
                    Products p = new Products();
                    View vi = additionalLayout.getChildAt(i);
                    p.setName(((TextInputLayout) vi.findViewById(R.id.description)).getEditText().getText().toString());
                    p.setQuantity(Integer.parseInt(((TextInputLayout) vi.findViewById(R.id.quantity)).getEditText().getText().toString()));
                    p.setWeight(((TextInputLayout) vi.findViewById(R.id.weight)).getEditText().getText().toString());
                    p.setPrice(((TextInputLayout) vi.findViewById(R.id.value)).getEditText().getText().toString());
                    p.setTotal(((TextInputLayout) vi.findViewById(R.id.total)).getEditText().getText().toString());
                    products.add(p);
                }
                shipment.setProducts(products);
                ((AddPickupRequestActivity) getActivity()).nextPage();
            }

        } else if (v.getId() == R.id.back) {
            ((AddPickupRequestActivity) getActivity()).backPage();
        } else if (v.getId() == R.id.addProduct) {
            // Each row is inflated without a parent and then added, so every row reuses the same
            // view ids. Later lookups search inside each row's own view, which keeps those ids
            // from clashing.
            final View inflateView = LayoutInflater.from(getActivity()).inflate(R.layout.item_product_fragment, null);
            ImageView deleteView = (ImageView) inflateView.findViewById(R.id.deleteView);
            TextInputLayout weight =(TextInputLayout)inflateView.findViewById(R.id.weight);
            TextInputLayout valueInputLayout =(TextInputLayout)inflateView.findViewById(R.id.value);
            weight.setHint(weightHint);
            valueInputLayout.setHint(valueHint);
            deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes only this row's own view, captured as inflateView, wherever it
                    // currently sits.
                    if(additionalLayout.getChildCount()>0)
                        additionalLayout.removeView(inflateView);
                }
            });
            additionalLayout.addView(inflateView);
        }
    }

    /**
     * The main row's fields are checked in order, and the first empty one gets the error and stops
     * validation. Extra rows are checked only once the main row passes. The weight error is set on
     * the TextInputLayout, the others on the EditText.
     */
    private boolean validate() {
        if (description.getEditText().getText().toString().equalsIgnoreCase("")) {
            description.getEditText().setError("Enter name");
            return false;
        }
        if (quandity.getEditText().getText().toString().equalsIgnoreCase("")) {
            quandity.getEditText().setError("Enter qunadity");
            return false;
        }
        if (weight.getEditText().getText().toString().equalsIgnoreCase("")) {
            weight.setError("Enter weight");
            return false;
        }
        if (value.getEditText().getText().toString().equalsIgnoreCase("")) {
            value.getEditText().setError("Enter price");
            return false;
        }
        if (total.getEditText().getText().toString().equalsIgnoreCase("")) {
            total.getEditText().setError("Enter total");
            return false;
        }
        if (!validateAdditionalLayout()) {
            return false;
        }
        return true;
    }

    private boolean validateAdditionalLayout() {
        // Rows are checked top to bottom, and the first empty field in any row stops the loop, so
        // later rows get no error until earlier ones are filled. With no extra rows this returns
        // true.
        for (int i = 0; i < additionalLayout.getChildCount(); i++) {
            View v = additionalLayout.getChildAt(i);
            if (((TextInputLayout) v.findViewById(R.id.description)).getEditText().getText().toString().equalsIgnoreCase("")) {
                ((TextInputLayout) v.findViewById(R.id.description)).getEditText().setError("Enter name");
                return false;
            }
            if (((TextInputLayout) v.findViewById(R.id.quantity)).getEditText().getText().toString().equalsIgnoreCase("")) {
                ((TextInputLayout) v.findViewById(R.id.quantity)).getEditText().setError("Enter qunadity");
                return false;
            }
            if (((TextInputLayout) v.findViewById(R.id.weight)).getEditText().getText().toString().equalsIgnoreCase("")) {
                ((TextInputLayout) v.findViewById(R.id.weight)).setError("Enter weight");
                return false;
            }
            if (((TextInputLayout) v.findViewById(R.id.value)).getEditText().getText().toString().equalsIgnoreCase("")) {
                ((TextInputLayout) v.findViewById(R.id.value)).getEditText().setError("Enter price");
                return false;
            }
            if (((TextInputLayout) v.findViewById(R.id.total)).getEditText().getText().toString().equalsIgnoreCase("")) {
                ((TextInputLayout) v.findViewById(R.id.total)).getEditText().setError("Enter total");
                return false;
            }
        }
        return true;
    }

}
