package itc.booking.mars;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One entry of the "SourceData" list of the space requirements / service animals / adaptive
 * equipment response. Type is SPACEREQUIREMENTS, SERVICEANIMAL or ADAPTIVEEQUIPMENT, Description
 * the text shown to the rider and Abbrv the code sent back to the server. Missing JSON keys become
 * empty strings.
 */
public class SpaceServiceEquipmentItem {

    private String Type = "", Description = "", Abbrv = "";

    public SpaceServiceEquipmentItem() {
    }

    public void fromJson(JSONObject obj) throws JSONException {
        Type = obj.has("Type") ? obj.getString("Type") : "";
        Description = obj.has("Description") ? obj.getString("Description") : "";
        Abbrv = obj.has("Abbrv") ? obj.getString("Abbrv") : "";
    }

    public String getType() {
        return Type;
    }

    public String getDescription() {
        return Description;
    }

    public String getAbbrv() {
        return Abbrv;
    }
}
