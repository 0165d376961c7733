/*
 * Collects the fields that describe one ad and finds them by type; the typed getters narrow the
 * generic lookup to the field subclass for that type.
 */
package com.privenex.tafad.ads.meta;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdMeta {
    private List<AdField> mAdFields = new CopyOnWriteArrayList<>();

    public AdMeta() {

    }

    public void addField(AdField field) {
        mAdFields.add(field);
    }

    public AdField getField(AdField.Type type) {
        // Linear scan that returns the first field of the given type, or null when none matches; a
        // later field with a duplicate type is never returned.
        for(AdField field: mAdFields) {
            if(field.getType() == type) return field;
        }
        return null;
    }

    public boolean hasField(AdField.Type type) {
        return (getField(type) != null);
    }



    public AdTitleField getTitleField(){
        AdField field = getField(AdField.Type.title);
        // The cast assumes a field of Type.title is an AdTitleField, and any other subclass under
        // that type throws ClassCastException; the other typed getters follow the same pattern.
        if(field != null) return (AdTitleField)  field;
        return null;
    }

    public AdIconField getIconField(){
        AdField field = getField(AdField.Type.icon);
        if(field != null) return (AdIconField)  field;
        return null;
    }

    public AdDescriptionField getDescriptionField(){
        AdField field = getField(AdField.Type.description);
        if(field != null) return (AdDescriptionField)  field;
        return null;
    }

    public AdCallToActionField getCallToActionField(){
        AdField field = getField(AdField.Type.callToAction);
        if(field != null) return (AdCallToActionField)  field;
        return null;
    }

    public AdImageField getImageField(){
        AdField field = getField(AdField.Type.image);
        if(field != null) return (AdImageField)  field;
        return null;
    }
}
