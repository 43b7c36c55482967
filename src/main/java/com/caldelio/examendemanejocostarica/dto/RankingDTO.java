/*
 * One ranking row, filled from JSON by Gson and handed between activities as a Parcelable. Gson
 * writes the private fields directly: key user_id goes to userId, and the other keys must equal
 * the field names. writeToParcel and the Parcel constructor move the same six values in the same
 * order, five strings then posicion. CREATOR is what Android calls to rebuild the object from a
 * parcel.
 */
package com.caldelio.examendemanejocostarica.dto;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Una fila del ranking de ranking.php, llenada por Gson. Es Parcelable porque viaja como extra
 * "userId" hacia PerfilActivity.
 */
public class RankingDTO implements Parcelable {

    /**
     * Without this name the JSON key user_id would not match the field, and userId would stay
     * null.
     */
    @SerializedName("user_id")
    private String userId;
    private String nombre;
    private String urlFotoPerfil;
    private String notaTotal;
    /**
     * notaTotal and tiempoTotal stay as the text received, and nothing here parses them into
     * numbers.
     */
    private String tiempoTotal;
    private int posicion;

    /**
     * Must read in exactly the order writeToParcel writes. Changing one side alone shifts every
     * later field, so nombre would get urlFotoPerfil's value and so on.
     */
    protected RankingDTO(Parcel in) {
        userId = in.readString();
        nombre = in.readString();
        urlFotoPerfil = in.readString();
        notaTotal = in.readString();
        tiempoTotal = in.readString();
        posicion = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(nombre);
        dest.writeString(urlFotoPerfil);
        dest.writeString(notaTotal);
        dest.writeString(tiempoTotal);
        dest.writeInt(posicion);
    }

    @Override
    public int describeContents() {
        // No field holds a file descriptor, so no contents flag is set.
        return 0;
    }

    public static final Creator<RankingDTO> CREATOR = new Creator<RankingDTO>() {
        @Override
        public RankingDTO createFromParcel(Parcel in) {
            return new RankingDTO(in);
        }

        @Override
        public RankingDTO[] newArray(int size) {
            return new RankingDTO[size];
        }
    };

    public String getUserId() { return userId; }

    public String getNombre() { return nombre; }

    public String getUrlFotoPerfil() { return urlFotoPerfil; }

    public String getNotaTotal() { return notaTotal; }

    public String getTiempoTotal() { return tiempoTotal; }

    public int getPosicion() { return posicion; }

    /** Identifica al usuario en el log del click del ranking. */
    @Override
    public String toString() {
        return "RankingDTO{userId=" + userId + ", nombre=" + nombre + "}";
    }
}
