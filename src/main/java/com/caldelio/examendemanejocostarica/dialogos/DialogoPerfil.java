/*
 * Shows an error message passed in the fragment arguments inside a custom alert dialog view.
 */
package com.caldelio.examendemanejocostarica.dialogos;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.caldelio.examendemanejocostarica.R;

public class DialogoPerfil extends DialogFragment {

    String mensaje;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The caller must set arguments, or this throws; a missing key yields null.
        mensaje = getArguments().getString("mensajeError", null);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_perfil, null);

        mostrarInformacion(view);

        builder.setView(view);
        return builder.create();
    }

    private void mostrarInformacion(View view) {

        TextView txtError = view.findViewById(R.id.txtError);

        // A null or empty message leaves the layout's own text in txtError.
        if ((mensaje != null) && (!(mensaje.equals("")))) {
            txtError.setText(mensaje);
        }
    }
}
