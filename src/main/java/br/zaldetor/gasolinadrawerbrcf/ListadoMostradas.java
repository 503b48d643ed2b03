/*
 * Lists the stations GasolinaApp holds as the last shown results, using ListadoGasolineraAdapter.
 * The adapter is built in onCreateView and rebuilt in onResume when GasolinaApp's reset flag is
 * set, with the flag cleared first. A back press while the fragment is visible puts a MapaFragment
 * in the activity's frame, and tapping a row opens ManagePE for that station.
 */
package br.zaldetor.gasolinadrawerbrcf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.ListFragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class ListadoMostradas extends ListFragment implements BackPressObserver {
	private int indexSelected=0;
	private Gasolinera gasolineraSelected;
	private ListView listView;


	private View rootView;

	private PopupWindow pw;

	private ViewGroup containerVG;
	private OnListMostFinishListener mCallback;


	public interface OnListMostFinishListener {
		public void onListMostFinishListener(int index);
	}//OnListMostFinishListener
	
	
	@Override
	public void onAttach(Context activity) {
	    super.onAttach(activity);

	}
	
	
	@Override
	public boolean isReadyToInterceptBackPress() {
		// Back presses are handled here only while the fragment is on screen.
		return isVisible();
	}

	@Override
	public void onBackPress() {
		Log.d("Listado", "Pressing back");
		MapaFragment mapa=new MapaFragment();
		
		FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        // The map replaces the list in R.id.frame without adding this transaction to the back
        // stack.
        ft.replace(R.id.frame, mapa);
        ft.commit();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		rootView= inflater.inflate(R.layout.listgasolineras, container, false);
		
		listView = (ListView) rootView.findViewById(android.R.id.list);

		this.containerVG = container;

		// With no stored results the list starts without an adapter.
		if (GasolinaApp.getaGasResultadosEnPantalla()!=null) {


			// If we have data in that class (the last amount of data),
			// then load it to the listAdapter then update the UI
			setListAdapter(new ListadoGasolineraAdapter(getActivity().getApplicationContext(), GasolinaApp.getaGasResultadosEnPantalla().getALGas()));

		}


		return rootView;

	}

	
	@Override 
	public void onListItemClick(ListView parent, View view, int position, long id) {

		super.onListItemClick(parent, view, position, id);

		Intent intentMPE = new Intent();
		intentMPE.setClass(getActivity().getApplicationContext(),
				ManagePE.class);


		// Passes the 1-based row number as "idGasolineraEP", matching the number in the row title.
		intentMPE.putExtra("idGasolineraEP", position+1);
		startActivity(intentMPE);


	}//onListItem



	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}//onCreate

	@Override
	public void onResume() {
		super.onResume();

		// The flag is cleared before rebuilding so each request reloads the list once.
		if (GasolinaApp.getResetList()) {
			GasolinaApp.setResetList(false);
			resetList();
		}

		((FloatingActionButton)getActivity().findViewById(R.id.fab)).setVisibility(View.INVISIBLE);

	}

	public void resetList() {
		 if (GasolinaApp.getaGasResultadosEnPantalla() != null) {

				// If we have data in that class (the last amount of data),
				// then load it to the listAdapter then update the UI

				setListAdapter(new ListadoGasolineraAdapter(getActivity().getApplicationContext(), GasolinaApp.getaGasResultadosEnPantalla().getALGas()));
				// Focus moves to the list after a rebuild so it can take key input.
				listView.setFocusableInTouchMode(true);
				listView.requestFocus();


			}
		}






}
