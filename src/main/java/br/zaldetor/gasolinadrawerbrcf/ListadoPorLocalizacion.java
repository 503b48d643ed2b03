/*
 * Shows two spinners and a city field. On the search button it passes the selected region, state
 * and trimmed city to the host activity through OnLocationSelectedListener. While the screen is
 * visible it takes over the back key and puts a new MapaFragment in the activity's frame.
 */
package br.zaldetor.gasolinadrawerbrcf;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * Lets the user choose a region, a state and a city, and hands the three to the activity; an empty
 * value means not chosen. The back key returns to the map.
 */
public class ListadoPorLocalizacion extends Fragment implements BackPressObserver {

    public interface OnLocationSelectedListener {
        void onLocationSelected(String comunidad, String provincia, String ciudad);
    }

    private OnLocationSelectedListener mCallback;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement OnLocationSelectedListener; any other host makes this
        // cast throw ClassCastException on attach.
        mCallback = (OnLocationSelectedListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.listadoporlocalizacion, container, false);

        FloatingActionButton fab = getActivity().findViewById(R.id.fab);
        // The floating button belongs to the activity's layout, not to this one, and is hidden
        // when this screen is built; nothing here shows it again.
        fab.setVisibility(View.INVISIBLE);

        final Spinner regiao = rootView.findViewById(R.id.spinnerRegiao);
        final Spinner estado = rootView.findViewById(R.id.spinnerEstado);
        final EditText cidade = rootView.findViewById(R.id.editCidade);

        rootView.findViewById(R.id.btnBuscar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The city text is trimmed, so a field holding only spaces is passed as an empty
                // string.
                mCallback.onLocationSelected(String.valueOf(regiao.getSelectedItem()),
                        String.valueOf(estado.getSelectedItem()), cidade.getText().toString().trim());
            }
        });
        return rootView;
    }

    @Override
    public boolean isReadyToInterceptBackPress() {
        // Back is taken over only while this fragment is added and shown.
        return isVisible();
    }

    @Override
    public void onBackPress() {
        // The map replaces this screen in the frame, and the transaction is not added to the back
        // stack.
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.frame, new MapaFragment());
        ft.commit();
    }
}
