/*
 * Parses an API reply whose "return" object holds code and message strings and whose "data" member
 * is either an object or an array. The constructor fills data or dataarray and sets isarray to
 * match. Callers check isarray() before choosing getData or getDataarray. Any parse error is
 * swallowed, so fields assigned before the failure keep their values and the rest stay null or
 * false.
 */
package com.welvatec.api;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApiResponse {

    private String codigo;
    private String mensaje;
    private JSONObject data;
    private JSONArray dataarray;
    private boolean isarray;

    public ApiResponse(String response){

        try
        {
            JSONObject json = new JSONObject(response);

            JSONObject ret = json.getJSONObject("return");

            this.codigo= ret.getString("code");
            this.mensaje= ret.getString("message");


            // json.get throws when "data" is missing. That case is caught below, keeping codigo
            // and mensaje while data and dataarray stay null. A "data" value that is neither an
            // object nor an array, such as a string, also leaves both null and isarray false.
            Object obj  = json.get("data");

            if(obj instanceof JSONObject){
                // The key is read again with the typed getter rather than casting obj; the result
                // is the same object.
                this.data=json.getJSONObject("data");
                this.isarray=false;
            }else  if(obj instanceof JSONArray){
                this.dataarray=json.getJSONArray("data");
                this.isarray=true;
            }

        }
        catch ( Exception e) {
            // malformed or incomplete responses leave the remaining fields unset
        }



    }

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public String getMensaje() {
        return mensaje;
    }

    public void setMensaje(String mensaje) {
        this.mensaje = mensaje;
    }

    public JSONObject getData() {
        return data;
    }

    public void setData(JSONObject data) {
        this.data = data;
    }

    public JSONArray getDataarray() {
        return dataarray;
    }

    public void setDataarray(JSONArray dataarray) {
        this.dataarray = dataarray;
    }

    public boolean isarray() {
        return isarray;
    }

    public void setIsarray(boolean isarray) {
        this.isarray = isarray;
    }


}
