/*
 * Holds one saved alarm: station id, hour, weekdays and brand, all as text, and is Serializable
 * with an explicit serialVersionUID.
 */
package br.zaldetor.gasolinadrawerbrcf;

import java.io.Serializable;

public class AlarmObj implements Serializable {

    private static final long serialVersionUID = 12L;
    String diasSemana;
    String hour;
    String idGasolinera;
    String brand;


    /**
     * Quotes id, hour and weekdays in that order and separates them with commas, leaving brand
     * out; id 7, hour 08:00, days 2,4 gives "7","08:00","2,4".
     */
    public String getIntoPreferenceFormat(){
        return  "\"" + this.getIdGasolinera() + "\","
                + "\"" + this.getHour() + "\","
                + "\"" + this.getDiasSemana() + "\"" ;
    }

    public String getBrand() {
        return brand;
    }

    public String getDiasSemana() {
        return diasSemana;
    }

    public String getHour() {
        return hour;
    }

    public String getIdGasolinera() {
        return idGasolinera;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setDiasSemana(String diasSemana) {
        this.diasSemana = diasSemana;
    }

    public void setHour(String hour) {
        this.hour = hour;
    }

    public void setIdGasolinera(String idGasolinera) {
        this.idGasolinera = idGasolinera;
    }

    public AlarmObj(String idGasolinera, String hour, String diasSemana, String brand) {
        this.idGasolinera = idGasolinera;
        this.diasSemana = diasSemana;
        this.hour = hour;
        this.brand = brand;
    }
}
