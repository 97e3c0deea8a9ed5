/*
 * Holds one pet's profile. The constructor fills it from a server JSON record, and plain accessors
 * then read or change it. updateLocalPet copies another parsed Pet's profile fields onto this one,
 * leaving its id, linked device and last-sync time unchanged.
 */
package com.welvatec.models;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class Pet {
    int codigo;
    String nombre;
    int genero;
    /**
     * especie is never read from JSON; the constructor sets it to an empty string.
     */
    String raza, especie;
    int codraza;
    Date fecha;
    String imagen;
    Device dispositivo;
    int peso, altura, esterilizado, codclinica;
    Date lastsincro;

    /**
     * Fields are read in order inside one outer try, so the first required key that is missing or
     * mistyped stops parsing there. Later fields keep their defaults (0 or null), and no error
     * reaches the caller. For example, a record without "weight" yields a Pet with id, name, image
     * and gender set but no height, sterilized flag, dates or breed.
     */
    public Pet(JSONObject obj){
        try{
            codigo = obj.getInt("id");
            nombre = obj.getString("name");
            // The JSON value is a file name appended to a fixed server path, so imagen holds a
            // full URL string.
            imagen = "http://dev.vendor.example/files/app/" +
                    obj.getString("image");
            genero = obj.getInt("gender");
            especie = "";
            peso = obj.getInt("weight");
            altura = obj.getInt("height");
            esterilizado = obj.getInt("sterilized");
            // clinic is optional: its own try lets parsing continue when it is absent, leaving
            // codclinica at 0.
            try{
                codclinica = obj.getInt("clinic");
            }catch(Exception ex){}
            // Both dates share one try. A missing or malformed birthdate therefore also leaves
            // lastsincro null, while a bad lastupdate leaves only lastsincro null.
            try{
                SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd");
                fecha = formater.parse(obj.getString("birthdate"));
                formater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                lastsincro = formater.parse(obj.getString("lastupdate"));
            }catch(Exception ex){}
            // Breed is a nested object that supplies both the name and the numeric id.
            raza = obj.getJSONObject("breed").getString("name");
            codraza = obj.getJSONObject("breed").getInt("id");

        }catch (Exception ex){

        }
    }

    public void updateLocalPet(Pet pet){
        nombre = pet.getNombre();
        imagen = pet.getImagen();
        genero = pet.getGenero();
        especie = pet.getEspecie();
        raza = pet.getRaza();
        codraza = pet.getCodraza();
        fecha = pet.getFecha();
        peso = pet.getPeso();
        altura = pet.getAltura();
        esterilizado = pet.getEsterilizado();
        codclinica = pet.getCodclinica();
    }

    public int getCodigo() {
        return codigo;
    }

    public void setCodigo(int codigo) {
        this.codigo = codigo;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public int getGenero() {
        return genero;
    }

    public void setGenero(int genero) {
        this.genero = genero;
    }

    public String getRaza() {
        return raza;
    }

    public void setRaza(String raza) {
        this.raza = raza;
    }

    public Date getFecha() {
        return fecha;
    }

    public void setFecha(Date fecha) {
        this.fecha = fecha;
    }

    public String getImagen() {
        return imagen;
    }

    public void setImagen(String imagen) {
        this.imagen = imagen;
    }

    public Device getDispositivo() {
        return dispositivo;
    }

    public void setDispositivo(Device dispositivo) {
        this.dispositivo = dispositivo;
    }

    public String getEspecie() {
        return especie;
    }

    public void setEspecie(String especie) {
        this.especie = especie;
    }

    public int getPeso() {
        return peso;
    }

    public void setPeso(int peso) {
        this.peso = peso;
    }

    public int getAltura() {
        return altura;
    }

    public void setAltura(int altura) {
        this.altura = altura;
    }

    public int getEsterilizado() {
        return esterilizado;
    }

    public void setEsterilizado(int esterilizado) {
        this.esterilizado = esterilizado;
    }

    /**
     * A code of 1 gives "Macho", 2 gives "Hembra", and any other code gives an empty string.
     */
    public String getNameGender(){
        return (genero==1?"Macho": (genero==2)?"Hembra":"");
    }

    public int getCodraza() {
        return codraza;
    }

    public void setCodraza(int codraza) {
        this.codraza = codraza;
    }

    public int getCodclinica() {
        return codclinica;
    }

    public void setCodclinica(int codclinica) {
        this.codclinica = codclinica;
    }

    public Date getLastsincro() {
        return lastsincro;
    }

    public void setLastsincro(Date lastsincro) {
        this.lastsincro = lastsincro;
    }
}
