/*
 * Builds an address form whose fields all feed one Address object held by the view, which getValue
 * returns. On the first attach the view adds text and focus listeners that copy each edit into
 * that object and show or hide field errors, and it loads the street type list into the spinner
 * through the communicator. When the postal code field holds a complete eight-digit code, the
 * communicator looks the address up. A successful reply replaces the held Address, keeping the
 * typed number and complements, and the fields are refreshed from it. Every validity check reads
 * the held Address, not the field text.
 */
package com.selvoro.globoidsdk.view.userdata;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.selvoro.globoidsdk.R;
import com.selvoro.globoidsdk.model.Address;
import com.selvoro.globoidsdk.service.GloboIDLocationService;
import com.selvoro.globoidsdk.service.GloboIDLocationServiceCommunicator;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class AddressView extends LinearLayout implements ValueField<Address> {

    private TextField postalCodeField;
    private Spinner addressTypeSpinner;
    private TextField addressStreetField;
    private TextField neighborhoodField;
    private TextField numberField;
    private TextField complementsField;
    private TextField cityView;
    private TextField regionView;
    private TextField countryView;
    /**
     * Starts as a blank Address so getValue and the validity checks have an object to read before
     * any input or lookup arrives.
     */
    private Address address = new Address("", "", "", "", null);
    private TextView postalCodeLinkView;
    /**
     * Set on the first real attach so listeners are added and the type list is fetched only once,
     * even if the view is detached and attached again.
     */
    private boolean wired = false;
    /**
     * Source of postal code lookups and street type lists; either built in the AttributeSet
     * constructor or passed in by the caller.
     */
    private final GloboIDLocationServiceCommunicator communicator;
    public static final String BUSCA_CEP_URL = "http://www.buscacep.correios.com.br/servicos/dnec/index.do";


    public AddressView(Context context) {
        this(context, (AttributeSet) null);
    }

    public AddressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Default communicator: each call subscribes to the service's observable on the io
        // scheduler and delivers the result or error to the callback on the Android main thread,
        // so the callbacks may touch views directly.
        this.communicator = new GloboIDLocationServiceCommunicator() {

            final GloboIDLocationService service = new GloboIDLocationService();

            @Override
            public void addressByPostalCode(String postalCode, final Callback<Address> addressCallback) {
                service.getAddressByPostalCode(postalCode)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<Address>() {
                            @Override
                            public void call(Address address) {
                                addressCallback.onComplete(address);
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                addressCallback.onError(throwable);
                            }
                        });
            }

            @Override
            public void streetAddressTypes(final Callback<java.util.List<String>> stringsCallback) {
                service.getStreetAddressTypes()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<List<String>>() {
                            @Override
                            public void call(List<String> strings) {
                                stringsCallback.onComplete(strings);
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                stringsCallback.onError(throwable);
                            }
                        });
            }
        };
        // Only the layout is inflated here; listeners are attached later, in onAttachedToWindow.
        showFields();
    }

    /**
     * Lets a caller supply its own communicator, for example one that answers without network
     * calls.
     */
    public AddressView(Context context, GloboIDLocationServiceCommunicator communicator) {
        super(context);
        this.communicator = communicator;
        showFields();
    }

    private void showFields() {
        inflate(getContext(), R.layout.view_user_data_enhancement_address, this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // In the layout editor no listeners or fetches are set up; the wired flag stops a second
        // attach from adding duplicate listeners and a second fetch.
        if (isInEditMode() || wired) {
            return;
        }
        wired = true;

        // A single placeholder entry is shown while the types load.
        getAddressTypeSpinner().setAdapter(
                new ArrayAdapter<>(getContext(),
                        android.R.layout.simple_list_item_1,
                        new String[]{"Carregando..."})
        );
        // On success the adapter is replaced with a header entry at position 0 followed by the
        // fetched types; on failure it is replaced with a single error entry.
        communicator.streetAddressTypes(new GloboIDLocationServiceCommunicator.Callback<List<String>>() {

            @Override
            public void onComplete(final List<String> types) {
                getAddressTypeSpinner().setAdapter(
                        new ArrayAdapter<>(getContext(),
                                android.R.layout.simple_list_item_1,
                                new ArrayList<String>() {{
                                    add("Selecione o tipo de endereço");
                                    addAll(types);
                                }}
                        )
                );
            }

            @Override
            public void onError(Throwable error) {
                error.printStackTrace();
                getAddressTypeSpinner().setAdapter(
                        new ArrayAdapter<>(getContext(),
                                android.R.layout.simple_list_item_1,
                                new String[] {"Erro"})
                );
            }
        });
        getAddressTypeSpinner().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Position 0 is the header, or the loading or error entry while no list is loaded,
                // so selecting it clears the type instead of storing that label.
                if (position == 0) {
                    address.setAddressType(null);
                    return;
                }

                String type = getAddressTypeSpinner().getSelectedItem().toString();
                address.setAddressType(type);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                address.setAddressType(null);
            }
        });
        getNeighborhoodField()
                .addTextChangedListener(new AfterTextChangeWatcher() {
                    @Override
                    public void afterTextChanged(Editable s) {
                        address.setNeighborhood(s.toString());
                    }
                })
                .setOnFocusChangeListener(new OnLostFocusListener() {
                    @Override
                    public void onLostFocus() {
                        validateNeighborhood();
                    }
                });
        // The mask watcher is added first; getPostalCodeValue only accepts the hyphenated form, so
        // it depends on the mask having produced it.
        getPostalCodeField()
                .addTextChangedListener(new MaskWatcher("#####-###"))
                .addTextChangedListener(new AfterTextChangeWatcher() {
                    @Override
                    public void afterTextChanged(Editable editable) {
                        String postalCodeValue = getPostalCodeValue();
                        // Only a complete code triggers a lookup; shorter or unmatched text makes
                        // getPostalCodeValue return "" and falls to the else branch.
                        if (postalCodeValue.length() == 8) {
                            updateAddressByPostalCode(postalCodeValue);
                        } else {
                            // Rebuilds the address keeping what the user typed (street,
                            // neighborhood, type, number, complements); fields not copied, such as
                            // postal code and city, return to the constructor's blank values, so
                            // isPostalCodeValid fails until a new lookup succeeds.
                            Address cleared = new Address("", "", "", "", null);
                            cleared.setStreetAddress(address.getStreetAddress());
                            cleared.setNeighborhood(address.getNeighborhood());
                            cleared.setAddressType(address.getAddressType());
                            cleared.setAddressNumber(address.getAddressNumber());
                            cleared.setComplements(address.getComplements());
                            address = cleared;
                        }
                    }
                })
                .setOnFocusChangeListener(new OnLostFocusListener() {
                    @Override
                    public void onLostFocus() {
                        validatePostalCode();
                    }
                });
        getAddressStreetField()
                .addTextChangedListener(new AfterTextChangeWatcher() {
                    @Override
                    public void afterTextChanged(Editable s) {
                        address.setStreetAddress(getAddressStreetField().getValue());
                    }
                })
                .setOnFocusChangeListener(new OnLostFocusListener() {
                    @Override
                    public void onLostFocus() {
                        validateStreetAddress();
                    }
                });
        // Number edits reach the address as an Integer through IntegerTextWatcher;
        // isAddressNumberDefined treats -1 as unset.
        getNumberField()
                .addTextChangedListener(new IntegerTextWatcher() {
                    @Override
                    public void afterTextChanged(Integer integer) {
                        address.setAddressNumber(integer);
                    }
                })
                .setOnFocusChangeListener(new OnLostFocusListener() {
                    @Override
                    public void onLostFocus() {
                        validateNumber();
                    }
                });
        // Complements are stored but never validated.
        getComplementsField()
                .addTextChangedListener(new AfterTextChangeWatcher() {
                    @Override
                    public void afterTextChanged(Editable s) {
                        address.setComplements(s.toString());
                    }
                });
        // Opens the external postal code search page through an ACTION_VIEW intent.
        getPostalCodeLinkView()
                .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(BUSCA_CEP_URL));
                        getContext().startActivity(intent);
                    }
                });
    }

    /**
     * Returns the eight digits only when the field text is exactly five digits, a hyphen and three
     * digits; e.g. "01310-100" gives "01310100", while "01310-10" gives "".
     */
    public String getPostalCodeValue() {
        Pattern pattern = Pattern.compile("^(\\d{5})-(\\d{3})$");
        Matcher matcher = pattern.matcher(getPostalCodeField().getValue());
        if (!matcher.find()) {
            return "";
        }
        return matcher.group(1) + matcher.group(2);
    }

    /**
     * When the lookup succeeds, the fetched Address replaces the held one, so the fetched street,
     * neighborhood, type, city and postal code win over typed values; only number and complements
     * are copied over from the old address first.
     */
    public void updateAddressByPostalCode(String postalCodeValue) {
        communicator.addressByPostalCode(postalCodeValue, new GloboIDLocationServiceCommunicator.Callback<Address>() {
            @Override
            public void onComplete(Address address) {
                address.setAddressNumber(AddressView.this.address.getAddressNumber());
                address.setComplements(AddressView.this.address.getComplements());
                AddressView.this.address = address;
                updateViews();

                // Validation runs after updateViews so the errors match the new address; a reply
                // with no city makes validatePostalCode report the code as not found.
                validatePostalCode();
                validateStreetAddress();
                validateNeighborhood();
            }

            // A failed lookup leaves the held address and the fields unchanged and shows no error.
            @Override
            public void onError(Throwable error) {
            }
        });
    }

    /**
     * Pushes the held address into the visible fields; it does nothing while the view is not
     * shown, so a lookup answered while hidden updates the address but not the fields.
     */
    private void updateViews() {
        if (!isShown()) {
            return;
        }
        getAddressStreetField().setValue(address.getStreetAddress());
        getNeighborhoodField().setValue(address.getNeighborhood());

        // Without a city the city, region and country fields are cleared instead of keeping values
        // from a previous lookup.
        if (address.getCity() != null) {
            getCityView().setValue(address.getCity().getName());
            getRegionView().setValue(address.getCity().getRegionName());
            getCountryView().setValue(address.getCity().getCountryName());
        } else {
            getCityView().setValue("");
            getRegionView().setValue("");
            getCountryView().setValue("");
        }
        SpinnerAdapter adapter = getAddressTypeSpinner().getAdapter();
        // Selects the spinner entry whose text equals the address type; the loop does not stop at
        // a match, so with duplicates the last one wins, and a null type matches nothing and
        // leaves the selection as it is.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (((String) adapter.getItem(i)).equals(address.getAddressType())) {
                getAddressTypeSpinner().setSelection(i);
            }
        }
    }

    /**
     * Each getter below looks up its view once in the inflated layout and caches it in its field.
     */
    private TextField getPostalCodeField() {
        if (postalCodeField == null) {
            postalCodeField = (TextField) findViewById(R.id.view_user_data_enhancement_address_postal_code_field);
        }
        return postalCodeField;
    }

    public Spinner getAddressTypeSpinner() {
        if (addressTypeSpinner == null) {
            addressTypeSpinner = (Spinner) findViewById(R.id.view_user_data_enhancement_address_type);
        }
        return addressTypeSpinner;
    }

    public TextField getAddressStreetField() {
        if (addressStreetField == null) {
            addressStreetField = (TextField) findViewById(R.id.view_user_data_enhancement_address_street_field);
        }
        return addressStreetField;
    }

    public TextField getNumberField() {
        if (numberField == null) {
            numberField = (TextField) findViewById(R.id.view_user_data_enhancement_address_number_field);
        }
        return numberField;
    }

    public TextField getComplementsField() {
        if (complementsField == null) {
            complementsField = (TextField) findViewById(R.id.view_user_data_enhancement_address_complements_field);
        }
        return complementsField;
    }

    public TextField getNeighborhoodField() {
        if (neighborhoodField == null) {
            neighborhoodField = (TextField) findViewById(R.id.view_user_data_enhancement_address_neighborhood_field);
        }
        return neighborhoodField;
    }

    public TextField getCityView() {
        if (cityView == null) {
            cityView = (TextField) findViewById(R.id.view_user_data_enhancement_address_city);
        }
        return cityView;
    }

    public TextField getRegionView() {
        if (regionView == null) {
            regionView = (TextField) findViewById(R.id.view_user_data_enhancement_address_region);
        }
        return regionView;
    }

    public TextField getCountryView() {
        if (countryView == null) {
            countryView = (TextField) findViewById(R.id.view_user_data_enhancement_address_country);
        }
        return countryView;
    }

    public TextView getPostalCodeLinkView() {
        if (postalCodeLinkView == null) {
            postalCodeLinkView = (TextView) findViewById(R.id.view_user_data_enhancement_address_find_postal_code_link);
        }
        return postalCodeLinkView;
    }


    /**
     * Replaces the held address without touching the displayed fields or errors.
     */
    public void setAddress(Address address) {
        this.address = address;
    }

    @Override
    public Address getValue() {
        return address;
    }

    @Override
    public boolean isValid() {
        // All five checks must pass; a postal code counts as valid only once a lookup has supplied
        // a city.
        return (isPostalCodeDefined() && isStreetAddressValid() && isPostalCodeValid()) &&
                (isAddressNumberDefined() && isNeighborhoodValid());
    }

    private boolean isNeighborhoodValid() {
        return address != null && address.getNeighborhood().length() > 0;
    }

    private boolean isAddressNumberDefined() {
        return address != null && address.getAddressNumber() != -1;
    }

    private boolean isPostalCodeValid() {
        return address != null && address.getCity() != null;
    }

    private boolean isStreetAddressValid() {
        return address != null && address.getStreetAddress().length() > 0;
    }

    private boolean isPostalCodeDefined() {
        return address != null && address.getPostalCode().length() > 0;
    }

    /**
     * Runs the four validations that show messages; complements are not checked.
     */
    @Override
    public void validate() {
        validatePostalCode();
        validateStreetAddress();
        validateNumber();
        validateNeighborhood();
    }

    private void validateNeighborhood() {
        TextField neighborhoodField = getNeighborhoodField();
        // If the layout has no such field, the method does nothing.
        if (neighborhoodField == null) {
            return;
        }
        if (!isNeighborhoodValid()) {
            neighborhoodField.showError("O bairro deve ser informado.");
            return;
        }
        neighborhoodField.hideError();
    }

    private void validateNumber() {
        TextField numberField = getNumberField();
        if (numberField == null) {
            return;
        }

        if (!isAddressNumberDefined()) {
            numberField.showError("O número deve ser informado.");
            return;
        }
        numberField.hideError();
    }

    private void validateStreetAddress() {
        TextField addressStreetField = getAddressStreetField();
        if (addressStreetField == null) {
            return;
        }
        if (!isStreetAddressValid()) {
            addressStreetField.showError("O logradouro deve ser informado");
            return;
        }
        addressStreetField.hideError();
    }

    private void validatePostalCode() {
        TextField postalCodeField = getPostalCodeField();
        if (postalCodeField == null) {
            return;
        }

        // An empty postal code gets a "must be informed" message; a code with no city clears the
        // field text and reports it as not found; otherwise the error is hidden.
        if (!isPostalCodeDefined()) {
            postalCodeField.showError("O CEP deve ser informado");
        } else if (!isPostalCodeValid()) {
            postalCodeField.setValue("").showError("CEP não encontrado.");
        } else {
            postalCodeField.hideError();
        }
    }
}
