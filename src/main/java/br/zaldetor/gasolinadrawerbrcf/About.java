/*
 * Builds the about screen from string resources and handles the back key in two ways. A key
 * listener on the root view swaps a new MapaFragment into the frame, while the BackPressObserver
 * methods report visibility and pop the back stack.
 */
package br.zaldetor.gasolinadrawerbrcf;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * Shows the about screen; the back key returns to the map.
 */
public class About extends Fragment implements BackPressObserver{
    private View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.about, container, false);

        // The button belongs to the host activity's layout, not this one, so it is found through
        // getActivity; INVISIBLE hides it but keeps its space.
        FloatingActionButton FABrefresh = getActivity().findViewById(R.id.fab);

        FABrefresh.setVisibility(View.INVISIBLE);
        TextView aboutTitle = rootView.findViewById(R.id.aboutTitle) ;
        TextView aboutText = rootView.findViewById(R.id.aboutText) ;
        aboutTitle.setText("\n" + getString(R.string.aboutTitle) );
        aboutText.setText(getString(R.string.tyc));

        // The key listener only gets key events while the view has focus, so the root must be
        // focusable and take focus first.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener( new View.OnKeyListener()
        {
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event )
            {
                // Acting only on ACTION_DOWN keeps the matching key-up from running the
                // replacement twice; returning true consumes the key so nothing else handles it.
                if( keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN )
                {

                    FragmentManager fm = getActivity().getSupportFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.replace(R.id.frame, new MapaFragment());
                    ft.commit();
                    return true;
                }
                return false;
            }
        } );

        return rootView;
    }


    public void onBackPressed() {
    }

    @Override
    public boolean isReadyToInterceptBackPress() {
        return this.isVisible();
    }

    @Override
    public void onBackPress() {

        getActivity().getSupportFragmentManager().popBackStack();
    }
}
