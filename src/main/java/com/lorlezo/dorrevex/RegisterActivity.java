/*
 * Collects a user's birth year, sex and town over three steps on one screen, then saves them in
 * the USER_DATA preferences and sends a registration request. The step counter currentStep picks
 * which prepare*Screen method reshapes the shared widgets, and the Continue handler advances it,
 * checking the year on step 0. The town step loads a town list into a prefix-matching autocomplete
 * adapter and can suggest a town from one network location fix, which the Geocoder turns into a
 * locality. A register reply with status 0 stores the returned token and moves on to
 * CountDownActivity, which skipping also opens.
 */
package com.lorlezo.dorrevex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.adobe.mobile.Analytics;
import com.adobe.mobile.Config;
import com.comscore.analytics.comScore;
import com.lorlezo.util.DirecteWS;
import com.lorlezo.util.Poblacio;
import com.lorlezo.util.Util;

import dorrevex.screens.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own location listener and as the server-response callback given to DirecteWS, so
 * location fixes and server replies both arrive in the methods below.
 */
public class RegisterActivity extends Activity implements LocationListener, DirecteWS.GetServerResponse{
	private AutoCompleteTextView respostaAutocomplete;
	private ArrayAdapter<Poblacio> adapter;
	private ImageButton continuar;	
	private ImageButton position;
	private TextView noContestar;
	private TextView respostaView;
	private EditText resposta;
	private RadioGroup selectorSexe;
	private RadioButton radiobtnDona;
	private RadioButton radiobtnHome;	
	private TextView sortir;
	private TextView pregunta;	
	/**
	 * Town matched from the list, set either by a dropdown pick or by checkCityName; its code is
	 * stored before the registration is sent.
	 */
	private Poblacio poblacioSelected;
	protected LocationManager locationManager;
	protected LocationListener locationListener;
	/**
	 * -1 before setup, then 0 for birth year, 1 for sex, 2 for town and 3 once submitted; the code
	 * only ever increments it.
	 */
	private int currentStep = -1;
	private ProgressDialog progressDialog;
	/**
	 * Town list, loaded on the first entry to the town step and then reused by checkCityName and
	 * by the adapter's filter.
	 */
	private List<Poblacio> poblacions;
	private LinearLayout container;
	private double longitude;
	private double latitude;
	private Typeface boldType;
	private Typeface mediumType;
	private Typeface lightType;
	private Calendar cal;
	private int year;
	
	
	/** Data User */
	private final Integer ID_HOME = 0;
	private final Integer ID_DONA = 1;
	/**
	 * Default used when reading sexe, so -1 means no sex was saved yet; 0 and 1 above are the
	 * codes written.
	 */
	private final Integer ID_UNDEFINED = -1;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);

		new DirecteWS(this, 0);
		
		// Sets up the analytics library and records a view of this screen with fixed context
		// values.
		Config.setContext(this.getApplicationContext());
		HashMap<String,Object> contextData = new HashMap<String,Object>();
		contextData.put("nomApp", "El Gran Dictat");
		contextData.put("seccioPrincipal", "TV3");
		contextData.put("seccioApp", "Juga en directe");
		contextData.put("subseccioApp", "No informat");
		contextData.put("nomPantalla", "Dades d'usuari");
		contextData.put("contingutMultimedia", "Sense multimèdia");
		Analytics.trackState("Dades d'usuari",contextData);
		
		container = (LinearLayout)findViewById(R.id.container);
		
		boldType = Typeface.createFromAsset(getAssets(),"fonts/DINBold.otf");
		mediumType = Typeface.createFromAsset(getAssets(),"fonts/DINMedium.otf");
		lightType = Typeface.createFromAsset(getAssets(),"fonts/DINLight.otf");
				
		pregunta = (TextView)findViewById(R.id.txtPregunta);
		resposta = (EditText)findViewById(R.id.txtResposta);
		respostaView = (TextView)findViewById(R.id.txtRespostaView);
		respostaAutocomplete = (AutoCompleteTextView)findViewById(R.id.txtRespostaAutocomplete);
		continuar = (ImageButton)findViewById(R.id.btnContinuar);
		position = (ImageButton)findViewById(R.id.btnPosition);
		noContestar = (TextView)findViewById(R.id.txtNoContestar);
		selectorSexe = (RadioGroup)findViewById(R.id.selectorSexe);
		radiobtnHome = (RadioButton)findViewById(R.id.radioButtonHome);
		radiobtnDona = (RadioButton)findViewById(R.id.radioButtonDona);
		
		pregunta.setTypeface(mediumType);
		resposta.setTypeface(lightType);
		respostaAutocomplete.setTypeface(lightType);
		noContestar.setTypeface(mediumType);
		
		cal = Calendar.getInstance();
		year = cal.get(Calendar.YEAR);
		
		// Always true on a fresh instance because the field starts at -1; the year screen is drawn
		// before the saved answers are put back into the widgets at the end of this method.
		if(this.currentStep == -1){
			this.prepareFirstScreen();
			this.currentStep = 0;
		}
		
		selectorSexe.setOnCheckedChangeListener(
			new RadioGroup.OnCheckedChangeListener() {
			
			public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
			    // Copies the checked button's label into respostaView; if both or neither are
			    // checked, the text stays as it was.
			    if(radiobtnDona.isChecked() && !radiobtnHome.isChecked()) {
			        	respostaView.setText("Dona");
			    }
			    else if(radiobtnHome.isChecked() && !radiobtnDona.isChecked()) {
			        respostaView.setText("Home");
			    }
			}
		});
		
		continuar.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The keyboard is hidden from all three inputs because any of them may hold
					// focus at this step.
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(resposta.getWindowToken(), 0);
					imm.hideSoftInputFromWindow(respostaView.getWindowToken(), 0);
					imm.hideSoftInputFromWindow(respostaAutocomplete.getWindowToken(), 0);
					
					// Steps 1 and 2 advance without checks, while step 0 advances only for a year
					// from 1915 to 2015. For example, "1975" moves to step 1, while "1900" or an
					// empty field shows a dialog and stays at 0. Once the step is 3, this block is
					// skipped.
					if(currentStep < 3){
						if(currentStep == 0){
							if(resposta.getText().toString().equalsIgnoreCase("")){
								informError("No has introduït cap any");
							}
							else if(Integer.parseInt(resposta.getText().toString()) >= 1915 &&
									Integer.parseInt(resposta.getText().toString()) <= 2015){
								currentStep++;
							}
							else{
								informError("Has introduït un any invàlid.");
							}
						}
						else{
							currentStep++;	
						}						
						
					}
					
					// Reached by the tap that leaves step 2 and by every tap after it. Answers are
					// committed before the town is checked, so a wrong town still leaves year, sex
					// and raw town text saved; the step stays at 3 and the next tap retries.
					if(currentStep == 3){
						SharedPreferences.Editor editor = (getSharedPreferences("USER_DATA", MODE_PRIVATE)).edit();
						editor.putString("any", resposta.getText().toString());
						
						// Sex is written only when exactly one button is checked; otherwise the
						// earlier stored value is kept.
						if (radiobtnDona.isChecked() && !radiobtnHome.isChecked()){
							editor.putInt("sexe", ID_DONA);
						}
						else if (radiobtnHome.isChecked() && !radiobtnDona.isChecked()){
							
							editor.putInt("sexe", ID_HOME);
						}
						
						editor.putString("poblacio",respostaAutocomplete.getText().toString());
						editor.commit();
						
						// CALL TO POST METHODS
						DirecteWS direct = new DirecteWS(RegisterActivity.this, 2);
						// The reply to registerNewUser comes back to onGetServerResponse in this
						// activity.
						direct.setOnGetServerResponse(RegisterActivity.this);
						
						// VALIDATE CITY_NAME
						if(checkCityName()){
							// Save city code
							editor.putString("codiPoblacio", poblacioSelected.getCodi()+""); 
							// A second commit adds the matched town's code, and the request is
							// sent only after it.
							editor.commit();
							direct.registerNewUser();
						}
						else{
							Toast.makeText(RegisterActivity.this, "No has triat una població correcta", Toast.LENGTH_SHORT).show();
						}
						
					}
					
					// Redraws the widgets for the new step; step 3 has no case, so the town screen
					// stays shown while the request runs or after an invalid town.
					switch (currentStep) {
					case 0:
						prepareFirstScreen();				
						break;

					case 1:
						prepareSecondScreen();				
						break;
					
					case 2:
						prepareLastScreen();				
						break;
					}
				}
		});
		
		// Skips registration; finish() removes this screen so going back doesn't return to it.
		noContestar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(RegisterActivity.this, CountDownActivity.class);
				startActivity(i);
				finish();
			}
		});
		
		position.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				// getting LocationManager object from system service LOCATION_SERVICE
				
				locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
				// Updates are requested with zero minimum time and distance before the enabled
				// check; onLocationChanged unregisters on the first fix, so each tap yields a
				// single lookup.
				locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, RegisterActivity.this);
				
				locationManager.getProviders(true);
				
				// Only the network provider's state is checked. The progress dialog created here
				// is what onLocationChanged tests before geocoding.
				if (!locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
					Toast.makeText(RegisterActivity.this, "No tens el GPS activat", Toast.LENGTH_SHORT).show();
				}
				else{
					progressDialog = ProgressDialog.show(RegisterActivity.this, "", 
							"Buscant la teva posició...", true);
					// Cancelable, so the user can dismiss the wait with Back if no fix arrives.
					progressDialog.setCancelable(true);
					progressDialog.show();
				}
			}
		});
		
		// Fills the widgets from answers saved earlier, so a returning user sees the previous
		// year, sex and town.
		SharedPreferences prefs = getSharedPreferences("USER_DATA", MODE_PRIVATE);
		
		String any = prefs.getString("any", "");
		Integer sexe = prefs.getInt("sexe", ID_UNDEFINED);
		String poblacio = prefs.getString("poblacio", "");
		
		// With no saved sex, Home is preselected.
		if (sexe == ID_UNDEFINED) {
			radiobtnHome.setChecked(true);
			radiobtnDona.setChecked(false);
			
		} else {
			radiobtnHome.setChecked(sexe == ID_HOME);
			radiobtnDona.setChecked(sexe == ID_DONA);
		}
		
		if(sexe == ID_DONA){
			respostaView.setText("Dona");
		}
		else if(sexe == ID_HOME){
			respostaView.setText("Home");
		}
		
		resposta.setText(any);
		respostaAutocomplete.setText(poblacio);
	}

	/**
	 * Shows a one-button alert; pressing OK also clears the year field so the user types it again.
	 */
	private void informError(String msg){
		
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(RegisterActivity.this);
		alertDialogBuilder.setTitle("Atenció");
		alertDialogBuilder
			.setMessage(msg)
			.setPositiveButton("OK",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					resposta.setText("");
				}
			});
 
			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
	}
	
	/**
	 * Confirms a geocoded locality. Yes copies it into the town field, where checkCityName later
	 * matches it against the list; No clears the field and forces the keyboard open for typing.
	 */
	private void askForRightCity(final String city){
		
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(RegisterActivity.this);
		alertDialogBuilder.setTitle("Atenció");
		alertDialogBuilder.setMessage("La vostra ciutat és " + city + "?")
			.setPositiveButton("Sí",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					respostaAutocomplete.setText(city);
				}
			})
		
			.setNegativeButton("No",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					respostaAutocomplete.setText("");
					InputMethodManager inputMethodManager =(InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
					
					if (inputMethodManager != null) {
						inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
					}
					
					if (respostaAutocomplete.requestFocus()) {
						getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
					}
				}
			});
			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
	}
	
	/**
	 * Reports a failed position lookup; OK clears the town field and forces the keyboard open,
	 * like the No branch of askForRightCity.
	 */
	private void openAlert(View view){
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				RegisterActivity.this);
 
			// set title
			alertDialogBuilder.setTitle("Atenció");
 
			// set dialog message
			alertDialogBuilder
				.setMessage("No s'ha trobat la teva posició")
				.setNeutralButton("OK",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						respostaAutocomplete.setText("");
						InputMethodManager inputMethodManager =(InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
						
						if (inputMethodManager != null) {
						    inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
						}
						if (respostaAutocomplete.requestFocus()) {
							getWindow().setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
						}
					}
				});
 
				// create alert dialog
				AlertDialog alertDialog = alertDialogBuilder.create();
 
				// show it
				alertDialog.show();
	}
	
	/**
	 * Case-insensitive exact match of the typed text against the list: "barcelona" matches an
	 * entry "Barcelona". The first match wins and replaces poblacioSelected, even one set by a
	 * dropdown pick. It needs poblacions, which prepareLastScreen loads.
	 */
	private boolean checkCityName(){
		for (Poblacio p : poblacions) {
			if(p.getPoblacio().equalsIgnoreCase(respostaAutocomplete.getText().toString())){
				poblacioSelected = p;
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Year step: numeric input with hint 1975, sex and town inputs hidden, and the keyboard forced
	 * open.
	 */
	private void prepareFirstScreen(){
		pregunta.setText("ANY DE NAIXEMENT:");
		position.setVisibility(View.INVISIBLE);
		selectorSexe.setVisibility(View.GONE);
		resposta.setHint("1975");
		resposta.setVisibility(View.VISIBLE);
		resposta.setInputType(InputType.TYPE_CLASS_NUMBER);
		respostaAutocomplete.setVisibility(View.GONE);
		respostaAutocomplete.setShadowLayer(10, 10, 10, 0xFFFFFF);
		showDialog(0);
		
		respostaAutocomplete.getAdapter();
		
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
		    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		}
		
		
	}
	
	/**
	 * Sex step: only the radio group is shown as input.
	 */
	private void prepareSecondScreen(){
		selectorSexe.setVisibility(View.VISIBLE);
		pregunta.setText("SEXE:");
		position.setVisibility(View.INVISIBLE);
		resposta.setVisibility(View.GONE);
		respostaAutocomplete.setVisibility(View.GONE);
	}
	
	/**
	 * Town step: shows the autocomplete field and the position button, and hides the other inputs.
	 */
	private void prepareLastScreen(){
		pregunta.setText("POBLACIÓ:");
		position.setVisibility(View.VISIBLE);
		selectorSexe.setVisibility(View.GONE);
		respostaAutocomplete.setInputType(InputType.TYPE_CLASS_TEXT);
		// Replaces the type set on the line above; the final type is the text class with the
		// multi-line flag.
		respostaAutocomplete.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		respostaAutocomplete.setVisibility(View.VISIBLE);
		resposta.setVisibility(View.GONE);
		try {
			// Loaded only once per instance. On an IOException the adapter is not set, and the
			// list may stay null.
			if(poblacions == null){
				poblacions = Util.getPoblacions(getApplicationContext());
			}
						
			adapter = new PlacesAutoCompleteAdapter (this, android.R.layout.select_dialog_item);
			
			
			// Suggestions appear after the first typed character.
			respostaAutocomplete.setThreshold(1);
			respostaAutocomplete.setAdapter(adapter);
		} catch (IOException ex) {
			ex.printStackTrace();
		}	
		
		respostaAutocomplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			 
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A dropdown pick sets the selected town at once, though checkCityName resolves it
				// again from the field text at submit.
				poblacioSelected = (Poblacio) parent.getItemAtPosition(position);

				Log.d("TEST", poblacioSelected.getPoblacio());
            }
        });
	}
	
	
	/**
	 * Asks the Geocoder for up to 10 addresses and returns the locality of the last one that has a
	 * non-empty locality. It returns the literal "Not Found" when none has one, when the list is
	 * null, or when the lookup throws IOException. The call can block while the lookup runs.
	 */
	public String getLocationName(double lattitude, double longitude) {
		Log.d("TEST", "Latitude: " + lattitude + ", Longitude: " + longitude);
        String cityName = "Not Found";
        Geocoder gcd = new Geocoder(getBaseContext(), Locale.getDefault());
        List<Address> addresses;
        try {
            addresses = gcd.getFromLocation(lattitude, longitude, 10);
        if (addresses != null)
        for (Address adrs : addresses) {
        if (adrs != null) {
            String city = adrs.getLocality();
            if (city != null && !city.equals("")) {
                cityName = city;
                System.out.println("city ::  " + cityName);
            }
         }
        }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return cityName;
    }
    

	@Override
	public void onLocationChanged(Location location) {
		// Stores the fix and unregisters, so only the first fix is handled. Geocoding runs only
		// once the position button has created a progress dialog, and the case-insensitive "Not
		// found" test catches the "Not Found" default.
		latitude = location.getLatitude();
		longitude = location.getLongitude();
		locationManager.removeUpdates(this);
		
		
		if(progressDialog != null){
			progressDialog.hide();
			String place = getLocationName(latitude, longitude);
			
			if(place.equalsIgnoreCase("Not found")){
				openAlert(container);
			}
			else{
				askForRightCity(place);
			}
		}
	}
	
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	    switch(status){
	        // Out of service hides the wait dialog; the other statuses are only logged.
	        case LocationProvider.OUT_OF_SERVICE:
	        	Log.d("TEST", "Status Changed: Out of Service");
	        	if(progressDialog != null) progressDialog.hide();
	            break;
	        case LocationProvider.TEMPORARILY_UNAVAILABLE:
	        	Log.d("TEST", "Status Changed: Temporarily Unavailable");
	            break;
	        case LocationProvider.AVAILABLE:
	        	Log.d("TEST", "Status Changed: Available");
	            break;
	    }
	}
	
	@Override
	protected void onPause()
		{   
		// Paired with onResume to tell both analytics libraries when the screen leaves and
		// re-enters the foreground.
		super.onPause();
		comScore.onExitForeground();
		Config.pauseCollectingLifecycleData();
	}
	
	@Override
	protected void onResume()
	{
	    super.onResume();
	    comScore.onEnterForeground();
	    Config.collectLifecycleData();
	}

	@Override
	protected void onDestroy()
	{
	    super.onDestroy();
	    // locationManager exists only after the position button was tapped; removing updates stops
	    // callbacks into a destroyed activity.
	    if(locationManager != null) locationManager.removeUpdates(this);
	}
	
	@Override
	public void onProviderEnabled(String provider) {
			Log.d("TEST", "enable");
	}
	
	@Override
	public void onProviderDisabled(String provider) {
		Log.d("TEST", "disable");
	}

	@Override
	public void onGetServerResponse(JSONObject json, boolean succes,
			int errorMsg, int typePetition) {
		
		// A null reply for any request type shows a generic retry toast.
		if(json != null){
			switch (typePetition) {
			case Defines.WS_TYPE_REGISTER: // REGISTER
				
				try {
					// "st" is parsed from a string. A value of 0 means success, and "txt" then
					// holds the user token. Other statuses do nothing here, leaving the user on
					// the town screen.
					int status = Integer.parseInt(json.getString("st"));
					
					if(status == 0){
						String userToken = json.getString("txt");
						SharedPreferences.Editor editor = (getSharedPreferences("USER_DATA", MODE_PRIVATE)).edit();
						editor.putString("userToken", userToken);
						editor.commit();
						
						Intent i = new Intent(RegisterActivity.this, CountDownActivity.class);
						startActivity(i);
						finish();
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			
				break;
				
			// Passes the raw reply text for request type 3 on to Util.getPrograma.
			case 3: // CURRENT PROGRAM
				try {
					Util.getPrograma(RegisterActivity.this, json.toString());
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			}
		}
		else{
			Toast.makeText(RegisterActivity.this, "Hi ha hagut un error. Prova més tard", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * A placeholder fragment containing a simple view.
	 */
	public static class PlaceholderFragment extends Fragment {

		public PlaceholderFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			// Inflated without attaching to the parent, so the caller adds the view itself.
			View rootView = inflater.inflate(R.layout.fragment_register,
					container, false);
			return rootView;
		}
	}
	
	/**
	 * Items are served from resultList, not from ArrayAdapter's own storage, which is never
	 * filled. resultList is replaced when each filter run publishes its results.
	 */
	private class PlacesAutoCompleteAdapter extends ArrayAdapter<Poblacio> implements Filterable{
		/**
		 * Null until the first filter run with a non-null constraint publishes its results.
		 */
		private ArrayList<Poblacio> resultList;

		public PlacesAutoCompleteAdapter(Context context, int textViewResourceId) {
            super(context, textViewResourceId);
        }

        @Override
        public int getCount() {
            return resultList.size();
        }

        @Override
        public Poblacio getItem(int index) {
            return resultList.get(index);
        }
        
        @Override
        public Filter getFilter(){
            Filter filter = new Filter(){
                @Override
                protected FilterResults performFiltering(CharSequence constraint){
                    FilterResults filterResults = new FilterResults();
                    if(constraint != null){
                        ArrayList<Poblacio> found = findCitiesWithName(constraint.toString());
                        filterResults.values = found;
                        filterResults.count = found.size();
                    }
                    return filterResults;
                }
                @Override
                protected void publishResults(CharSequence constraint, FilterResults results){
                    // The list is replaced here, on the UI thread that reads it.
                    if(constraint != null) resultList = (ArrayList<Poblacio>) results.values;
                    // A non-empty result refreshes the dropdown; an empty one invalidates the data
                    // set.
                    if(results != null && results.count > 0){                    	
                        notifyDataSetChanged();
                    }
                    else{
                        notifyDataSetInvalidated();
                    }
                }
            };
            return filter;
        }
        
        /**
         * Case-insensitive prefix match over the whole town list: typing "sa" keeps, in list
         * order, every name whose upper-case form starts with "SA".
         */
        private ArrayList<Poblacio> findCitiesWithName(String cityName){
	        ArrayList<Poblacio> resultats = new ArrayList<Poblacio>();
	        for (Poblacio p: poblacions){
	          String nom = p.getPoblacio();
	          if (nom.toUpperCase().startsWith(cityName.toUpperCase())){
	                resultats.add(p);
	          }
	        }
	        return resultats;
        }      
	}
}
