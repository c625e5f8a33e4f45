package com.dorlevik.app.your1.safetytv;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;

/**
 * Activity whose loadCountryNumbers method turns a country name or two-letter code into three
 * default emergency numbers and a dialling code, and saves them in shared preferences.
 */
public class STV_MySubs_Activity extends AppCompatActivity implements LocationListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Static, so every instance of this activity shares one SharedPreferences reference. It must
     * be assigned before loadCountryNumbers runs. Every branch calls prefs.edit(), so a null prefs
     * throws NullPointerException on the first write.
     */
    static SharedPreferences prefs; // shared preference object to store user data
    /**
     * Despite its name, this holds the police number as a "tel:" URI string and is saved under the
     * "defPolice" key. Every call overwrites it, so after a call it holds the last country loaded.
     */
    String emergencyName;
    /**
     * Holds the ambulance number as a "tel:" URI string, saved under the "defAmbu" key. The name
     * does not match what the code stores in it.
     */
    String alertMessage;
    /**
     * Holds the fire number as a "tel:" URI string, saved under the "defFire" key.
     */
    String fireNumber;
    String textValue;

    // Load default emergency service numbers and dialling code from a locally stored table,
    // keyed by country name or two-letter country code
    public void loadCountryNumbers(String country2Load) {

        // Logs the raw argument before any matching. country2Load must be non-null: a null throws
        // NullPointerException here or, at the latest, when the String switch evaluates it.
        Log.i("CountryServices", country2Load);

        // Matching uses String.equals, so it is exact and case-sensitive. "AD" and "Andorra"
        // match; "ad", " AD" and "andorra" fall to default. Each block lists an English name and a
        // two-letter code as separate labels that share one body. Java rejects a repeated case
        // constant at compile time, so each name or code can appear only once in the whole switch.
        // Every branch, default included, assigns all three fields. That keeps any field from
        // carrying a value over from an earlier call, and a new case must keep the same rule.
        // cCode is committed inside the branch, before the three number keys are written after the
        // switch.
        switch (country2Load) {

            // Each block fills the fields in the same order: police, ambulance, fire. That order
            // matches the defPolice, defAmbu and defFire keys written after the switch. Here all
            // three are 112, and cCode is the dialling code with a leading plus, "+376".
            case "Andorra":
            case "AD":
                emergencyName = "tel:112";
                alertMessage = "tel:112";
                fireNumber = "tel:112";
                prefs.edit().putString("cCode", "+376").commit();
                break;

            case "United Arab Emirates":
            case "AE":
                emergencyName = "tel:112";
                alertMessage = "tel:112";
                fireNumber = "tel:112";
                prefs.edit().putString("cCode", "+971").commit();
                break;

            // The three fields are independent and need not all differ or all match. Here police
            // and fire share 119 while ambulance is 112.
            case "Afghanistan":
            case "AF":
                emergencyName = "tel:119";
                alertMessage = "tel:112";
                fireNumber = "tel:119";
                prefs.edit().putString("cCode", "+93").commit();
                break;

            // "+1" is stored for many entries (AG, AI, AS, BB, BM, BS, CA, DM, DO, GD, GU, JM, KN,
            // KY, LC, MP, MS, PR, SX, TC, TT, US, VC, VI). The saved cCode alone therefore cannot
            // identify which country was loaded.
            case "Antigua and Barbuda":
            case "AG":
                emergencyName = "tel:911";
                alertMessage = "tel:911";
                fireNumber = "tel:911";
                prefs.edit().putString("cCode", "+1").commit();
                break;

            case "Anguilla":
            case "AI":
                emergencyName = "tel:911";
                alertMessage = "tel:911";
                fireNumber = "tel:911";
                prefs.edit().putString("cCode", "+1").commit();
                break;

            // Three distinct numbers, one per service: police 129, ambulance 127, fire 128.
            case "Albania":
            case "AL":
                emergencyName = "tel:129";
                alertMessage = "tel:127";
                fireNumber = "tel:128";
                prefs.edit().putString("cCode", "+355").commit();
                break;

            case "Armenia":
            case "AM":
                emergencyName = "tel:112";
                alertMessage = "tel:112";
                fireNumber = "tel:112";
                prefs.edit().putString("cCode", "+374").commit();
                break;

            // Only this exact spelling or "AN" reaches this block; any other spelling of the name
            // goes to default. Curacao further down stores the same "+599".
            case "Netherlands Antilles":
            case "AN":
                emergencyName = "tel:112";
                alertMessage = "tel:112";
                fireNumber = "tel:112";
                prefs.edit().putString("cCode", "+599").commit();
                break;

            // A two-digit number. Lengths are not checked anywhere in the switch and range from
            // two digits up to dashed multi-part forms.
            case "Angola":
            case "AO":
                emergencyName = "tel:69";
                alertMessage = "tel:69";
                fireNumber = "tel:69";
                prefs.edit().putString("cCode", "+244").commit();
                break;

            // Antarctica has its own entry with "+672" and 911 for all three services.
            case "Antarctica":
            case "AQ":
                emergencyName = "tel:911";
                alertMessage = "tel:911";
                fireNumber = "tel:911";
                prefs.edit().putString("cCode", "+672").commit();
                break;

            case "Argentina":
            case "AR":
                emergencyName = "tel:911";
                alertMessage = "tel:911";
                fireNumber = "tel:911";
                prefs.edit().putString("cCode", "+54").commit();
                break;

            case "American Samoa":
            case "AS":
                emergencyName = "tel:911";
                alertMessage = "tel:911";
                fireNumber = "tel:911";
                prefs.edit().putString("cCode", "+1").commit();
                break;

            case "Austria":
            case "AT":
                emergencyName = "tel:112";
                alertMessage = "tel:112";
                fireNumber = "tel:112";
                prefs.edit().putString("cCode", "+43").commit();
                break;

            // "tel:000" works because the value is a string, so the leading zeros survive. A
            // numeric type would reduce it to 0. Cocos Islands and Christmas Island reuse both
            // "tel:000" and "+61".
            case "Australia":
            case "AU":
                emergencyName = "tel:000";
                alertMessage = "tel:000";
                fireNumber = "tel:000";
                prefs.edit().putString("cCode", "+61").commit();
                break;

            case "Aruba":
            case "AW":
                emergencyName = "tel:911";
                alertMessage = "tel:911";
                fireNumber = "tel:911";
                prefs.edit().putString("cCode", "+297").commit();
                break;

            // The 102/103/101 pattern for police, ambulance and fire repeats for BY, KG, MN, TJ,
            // TM, UA and UZ. Each of those blocks still assigns its own strings.
            case "Azerbaijan":
            case "AZ":
                emergencyName = "tel:102";
                alertMessage = "tel:103";
                fireNumber = "tel:101";
                prefs.edit().putString("cCode", "+994").commit();
                break;

            case "Bosnia and Herzegovina":
            case "BA":
                emergencyName = "tel:112";
                alertMessage = "tel:112";
                fireNumber = "tel:112";
                prefs.edit().putString("cCode", "+387").commit();
                break;

            // Barbados uses 211, 511 and 311. No rule ties a number to its field, so each value
            // has to be read from its own block.
            case "Barbados":
            case "BB":
                emergencyName = "tel:211";
                alertMessage = "tel:511";
                fireNumber = "tel:311";
                prefs.edit().putString("cCode", "+1").commit();
                break;

            case "Bangladesh":
            case "BD":
                emergencyName = "tel:999";
                alertMessage = "tel:999";
                fireNumber = "tel:999";
                prefs.edit().putString("cCode", "+880").commit();
                break;

            case "Belgium":
            case "BE":
                emergencyName = "tel:112";
                alertMessage = "tel:112";
                fireNumber = "tel:112";
                prefs.edit().putString("cCode", "+32").commit();
                break;

            // Police and fire use short two-digit numbers while ambulance uses 112. Mixed widths
            // within one country are normal in this table.
            case "Burkina Faso":
            case "BF":
                emergencyName = "tel:17";
                alertMessage = "tel:112";
                fireNumber = "tel:18";
                prefs.edit().putString("cCode", "+226").commit();
                break;

            case "Bulgaria":
            case "BG":
                emergencyName = "tel:112";
                alertMessage = "tel:112";
                fireNumber = "tel:112";
                prefs.edit().putString("cCode", "+359").commit();
                break;

            case "Bahrain":
            case "BH":
                emergencyName = "tel:999";
                alertMessage = "tel:999";
                fireNumber = "tel:999";
                prefs.edit().putString("cCode", "+973").commit();
                break;

            case "Burundi":
            case "BI":
                emergencyName = "tel:117";
                alertMessage = "tel:118";
                fireNumber = "tel:112";
                prefs.edit().putString("cCode", "+257").commit();
                break;

            case "Benin":
            case "BJ":
                emergencyName = "tel:117";
                alertMessage = "tel:112";
                fireNumber = "tel:118";
                prefs.edit().putString("cCode", "+229").commit();
                break;

            // Saint Barthelemy stores "+590", the same dialling code as Saint Martin further down.
            case "Saint Barthelemy":
            case "BL":
                emergencyName = "tel:17";
                alertMessage = "tel:18";
                fireNumber = "tel:18";
                prefs.edit().putString("cCode", "+590").commit();
                break;

            case "Bermuda":
            case "BM":
                emergencyName = "tel:911";
                alertMessage = "tel:911";
                fireNumber = "tel:911";
                prefs.edit().putString("cCode", "+1").commit();
                break;

            // Three distinct 99x numbers, with police 993 listed before ambulance 991. The field
            // order, not the numeric order, decides which key each value goes to.
            case "Brunei":
            case "BN":
                emergencyName = "tel:993";
                alertMessage = "tel:991";
                fireNumber = "tel:995";
                prefs.edit().putString("cCode", "+673").commit();
                break;

            case "Bolivia":
            case "BO":
                emergencyName = "tel:911";
                alertMessage = "tel:911";
                fireNumber = "tel:911";
                prefs.edit().putString("cCode", "+591").commit();
                break;

            // Brazil gives each service its own number: police 190, ambulance 192, fire 193.
            case "Brazil":
            case "BR":
                emergencyName = "tel:190";
                alertMessage = "tel:192";
                fireNumber = "tel:193";
                prefs.edit().putString("cCode", "+55").commit();
                break;

            case "Bahamas":
            case "BS":
                emergencyName = "tel:112";
                alertMessage = "tel:112";
                fireNumber = "tel:112";
                prefs.edit().putString("cCode", "+1").commit();
                break;

            case "Bhutan":
            case "BT":
                emergencyName = "tel:113";
                alertMessage = "tel:112";
                fireNumber = "tel:110";
                prefs.edit().putString("cCode", "+975").commit();
                break;

            case "Botswana":
            case "BW":
                emergencyName = "tel:999";
                alertMessage = "tel:911";
                fireNumber = "tel:998";
                prefs.edit().putString("cCode", "+267").commit();
                break;

            case "Belarus":
            case "BY":
                emergencyName = "tel:102";
                alertMessage = "tel:103";
                fireNumber = "tel:101";
                prefs.edit().putString("cCode", "+375").commit();
                break;

            case "Belize":
            case "BZ":
                emergencyName = "tel:911";
                alertMessage = "tel:911";
                fireNumber = "tel:911";
                prefs.edit().putString("cCode", "+501").commit();
                break;

            case "Canada":
            case "CA":
                emergencyName = "tel:911";
                alertMessage = "tel:911";
                fireNumber = "tel:911";
                prefs.edit().putString("cCode", "+1").commit();
                break;

            case "Cocos Islands":
            case "CC":
                emergencyName = "tel:000";
                alertMessage = "tel:000";
                fireNumber = "tel:000";
                prefs.edit().putString("cCode", "+61").commit();
                break;

            case "Democratic Republic of the Congo":
            case "CD":
                emergencyName = "tel:112";
                alertMessage = "tel:118";
                fireNumber = "tel:112";
                prefs.edit().putString("cCode", "+243").commit();
                break;

            // The fire number has four digits, "1220", while police and ambulance have three.
            case "Central African Republic":
            case "CF":
                emergencyName = "tel:117";
                alertMessage = "tel:118";
                fireNumber = "tel:1220";
                prefs.edit().putString("cCode", "+236").commit();
                break;

            case "Republic of the Congo":
            case "CG":
                emergencyName = "tel:112";
                alertMessage = "tel:118";
                fireNumber = "tel:112";
                prefs.edit().putString("cCode", "+242").commit();
                break;

            case "Switzerland":
            case "CH":
                emergencyName = "tel:112";
                alertMessage = "tel:112";
                fireNumber = "tel:112";
                prefs.edit().putString("cCode", "+41").commit();
                break;

            // Ivory Coast uses 170, 180 and 185, one per service.
            case "Ivory Coast":
            case "CI":
                emergencyName = "tel:170";
                alertMessage = "tel:180";
                fireNumber = "tel:185";
                prefs.edit().putString("cCode", "+225").commit();
                break;

            case "Cook Islands":
            case "CK":
                emergencyName = "tel:999";
                alertMessage = "tel:998";
                fireNumber = "tel:996";
                prefs.edit().putString("cCode", "+682").commit();
                break;

            case "Chile":
            case "CL":
                emergencyName = "tel:133";
                alertMessage = "tel:131";
                fireNumber = "tel:132";
                prefs.edit().putString("cCode", "+56").commit();
                break;

            case "Cameroon":
            case "CM":
                emergencyName = "tel:112";
                alertMessage = "tel:112";
                fireNumber = "tel:112";
                prefs.edit().putString("cCode", "+237").commit();
                break;

            // China's numbers are not in ascending order by field: police 110, ambulance 120, fire
            // 119.
            case "China":
            case "CN":
                emergencyName = "tel:110";
                alertMessage = "tel:120";
                fireNumber = "tel:119";
                prefs.edit().putString("cCode", "+86").commit();
                break;

            case "Colombia":
            case "CO":
                emergencyName = "tel:123";
                alertMessage = "tel:123";
                fireNumber = "tel:123";
                prefs.edit().putString("cCode", "+57").commit();
                break;

            case "Costa Rica":
            case "CR":
                emergencyName = "tel:911";
                alertMessage = "tel:911";
                fireNumber = "tel:911";
                prefs.edit().putString("cCode", "+506").commit();
                break;

            case "Cuba":
            case "CU":
                emergencyName = "tel:106";
                alertMessage = "tel:104";
                fireNumber = "tel:105";
                prefs.edit().putString("cCode", "+53").commit();
                break;

            case "Cape Verde":
            case "CV":
                emergencyName = "tel:132";
                alertMessage = "tel:131";
                fireNumber = "tel:130";
                prefs.edit().putString("cCode", "+238").commit();
                break;

            // Curacao stores "+599", the same as Netherlands Antilles. Its ambulance value is 912,
            // unlike police and fire.
            case "Curacao":
            case "CW":
                emergencyName = "tel:911";
                alertMessage = "tel:912";
                fireNumber = "tel:911";
                prefs.edit().putString("cCode", "+599").commit();
                break;

            case "Christmas Island":
            case "CX":
                emergencyName = "tel:000";
                alertMessage = "tel:000";
                fireNumber = "tel:000";
                prefs.edit().putString("cCode", "+61").commit();
                break;

            case "Cyprus":
            case "CY":
                emergencyName = "tel:112";
                alertMessage = "tel:112";
                fireNumber = "tel:112";
                prefs.edit().putString("cCode", "+357").commit();
                break;

            case "Czech Republic":
            case "CZ":
                emergencyName = "tel:112";
                alertMessage = "tel:112";
                fireNumber = "tel:112";
                prefs.edit().putString("cCode", "+420").commit();
                break;

            case "Germany":
            case "DE":
                emergencyName = "tel:112";
                alertMessage = "tel:112";
                fireNumber = "tel:112";
                prefs.edit().putString("cCode", "+49").commit();
                break;

            // Djibouti uses 17, 18 and 19 for police, ambulance and fire.
            case "Djibouti":
            case "DJ":
                emergencyName = "tel:17";
                alertMessage = "tel:18";
                fireNumber = "tel:19";
                prefs.edit().putString("cCode", "+253").commit();
                break;

            case "Denmark":
            case "DK":
                emergencyName = "tel:112";
                alertMessage = "tel:112";
                fireNumber = "tel:112";
                prefs.edit().putString("cCode", "+45").commit();
                break;

            case "Dominica":
            case "DM":
                emergencyName = "tel:999";
                alertMessage = "tel:999";
                fireNumber = "tel:999";
                prefs.edit().putString("cCode", "+1").commit();
                break;

            case "Dominican Republic":
            case "DO":
                emergencyName = "tel:911";
                alertMessage = "tel:911";
                fireNumber = "tel:911";
                prefs.edit().putString("cCode", "+1").commit();
                break;

            // Ambulance and fire share "tel:14" while police is "tel:18".
            case "Algeria":
            case "DZ":
                emergencyName = "tel:18";
                alertMessage = "tel:14";
                fireNumber = "tel:14";
                prefs.edit().putString("cCode", "+213").commit();
                break;

            case "Ecuador":
            case "EC":
                emergencyName = "tel:911";
                alertMessage = "tel:911";
                fireNumber = "tel:911";
                prefs.edit().putString("cCode", "+593").commit();
                break;

            case "Estonia":
            case "EE":
                emergencyName = "tel:112";
                alertMessage = "tel:112";
                fireNumber = "tel:112";
                prefs.edit().putString("cCode", "+372").commit();
                break;

            // Egypt uses 122, 123 and 180, one per service.
            case "Egypt":
            case "EG":
                emergencyName = "tel:122";
                alertMessage = "tel:123";
                fireNumber = "tel:180";
                prefs.edit().putString("cCode", "+20").commit();
                break;

            // Western Sahara stores "+212", the same dialling code as Morocco.
            case "Western Sahara":
            case "EH":
                emergencyName = "tel:150";
                alertMessage = "tel:150";
                fireNumber = "tel:150";
                prefs.edit().putString("cCode", "+212").commit();
                break;

            case "Eritrea":
            case "ER":
                emergencyName = "tel:113";
                alertMessage = "tel:116";
                fireNumber = "tel:114";
                prefs.edit().putString("cCode", "+291").commit();
                break;

            case "Spain":
            case "ES":
                emergencyName = "tel:112";
                alertMessage = "tel:112";
                fireNumber = "tel:112";
                prefs.edit().putString("cCode", "+34").commit();
                break;

            // The ambulance and fire numbers (907, 939) differ from police (991), so the three
            // saved keys hold three different values.
            case "Ethiopia":
            case "ET":
                emergencyName = "tel:991";
                alertMessage = "tel:907";
                fireNumber = "tel:939";
                prefs.edit().putString("cCode", "+251").commit();
                break;

            case "Finland":
            case "FI":
                emergencyName = "tel:112";
                alertMessage = "tel:112";
                fireNumber = "tel:112";
                prefs.edit().putString("cCode", "+358").commit();
                break;

            case "Fiji":
            case "FJ":
                emergencyName = "tel:911";
                alertMessage = "tel:911";
                fireNumber = "tel:911";
                prefs.edit().putString("cCode", "+975").commit();
                break;

            case "Falkland Islands":
            case "FK":
                emergencyName = "tel:999";
                alertMessage = "tel:999";
                fireNumber = "tel:999";
                prefs.edit().putString("cCode", "+500").commit();
                break;

            case "Micronesia":
            case "FM":
                emergencyName = "tel:911";
                alertMessage = "tel:911";
                fireNumber = "tel:911";
                prefs.edit().putString("cCode", "+691").commit();
                break;

            case "Faroe Islands":
            case "FO":
                emergencyName = "tel:112";
                alertMessage = "tel:112";
                fireNumber = "tel:112";
                prefs.edit().putString("cCode", "+298").commit();
                break;

            case "France":
            case "FR":
                emergencyName = "tel:112";
                alertMessage = "tel:112";
                fireNumber = "tel:112";
                prefs.edit().putString("cCode", "+33").commit();
                break;

            // Widths vary within one country here: police has four digits, ambulance three and
            // fire two.
            case "Gabon":
            case "GA":
                emergencyName = "tel:1730";
                alertMessage = "tel:300";
                fireNumber = "tel:18";
                prefs.edit().putString("cCode", "+241").commit();
                break;

            // The United Kingdom stores 112 for every service. Guernsey, Isle of Man and Jersey
            // store the same numbers and the same "+44".
            case "United Kingdom":
            case "GB":
                emergencyName = "tel:112";
                alertMessage = "tel:112";
                fireNumber = "tel:112";
                prefs.edit().putString("cCode", "+44").commit();
                break;

            case "Grenada":
            case "GD":
                emergencyName = "tel:911";
                alertMessage = "tel:911";
                fireNumber = "tel:911";
                prefs.edit().putString("cCode", "+1").commit();
                break;

            case "Georgia":
            case "GE":
                emergencyName = "tel:112";
                alertMessage = "tel:112";
                fireNumber = "tel:112";
                prefs.edit().putString("cCode", "+995").commit();
                break;

            case "Guernsey":
            case "GG":
                emergencyName = "tel:112";
                alertMessage = "tel:112";
                fireNumber = "tel:112";
                prefs.edit().putString("cCode", "+44").commit();
                break;

            case "Ghana":
            case "GH":
                emergencyName = "tel:999";
                alertMessage = "tel:999";
                fireNumber = "tel:999";
                prefs.edit().putString("cCode", "+233").commit();
                break;

            case "Gibraltar":
            case "GI":
                emergencyName = "tel:112";
                alertMessage = "tel:112";
                fireNumber = "tel:112";
                prefs.edit().putString("cCode", "+350").commit();
                break;

            case "Greenland":
            case "GL":
                emergencyName = "tel:112";
                alertMessage = "tel:112";
                fireNumber = "tel:112";
                prefs.edit().putString("cCode", "+299").commit();
                break;

            case "Gambia":
            case "GM":
                emergencyName = "tel:117";
                alertMessage = "tel:118";
                fireNumber = "tel:116";
                prefs.edit().putString("cCode", "+220").commit();
                break;

            // The ambulance value "tel:442-020" keeps its hyphen. It is stored verbatim, so
            // anything that reads "defAmbu" receives the hyphen as well.
            case "Guinea":
            case "GN":
                emergencyName = "tel:117";
                alertMessage = "tel:442-020";
                fireNumber = "tel:18";
                prefs.edit().putString("cCode", "+224").commit();
                break;

            case "Equatorial Guinea":
            case "GQ":
                emergencyName = "tel:114";
                alertMessage = "tel:112";
                fireNumber = "tel:115";
                prefs.edit().putString("cCode", "+240").commit();
                break;

            case "Greece":
            case "GR":
                emergencyName = "tel:112";
                alertMessage = "tel:112";
                fireNumber = "tel:112";
                prefs.edit().putString("cCode", "+30").commit();
                break;

            case "Guatemala":
            case "GT":
                emergencyName = "tel:110";
                alertMessage = "tel:128";
                fireNumber = "tel:122";
                prefs.edit().putString("cCode", "+502").commit();
                break;

            case "Guam":
            case "GU":
                emergencyName = "tel:911";
                alertMessage = "tel:911";
                fireNumber = "tel:911";
                prefs.edit().putString("cCode", "+1").commit();
                break;

            case "Guinea-Bissau":
            case "GW":
                emergencyName = "tel:112";
                alertMessage = "tel:112";
                fireNumber = "tel:112";
                prefs.edit().putString("cCode", "+245").commit();
                break;

            case "Guyana":
            case "GY":
                emergencyName = "tel:999";
                alertMessage = "tel:999";
                fireNumber = "tel:999";
                prefs.edit().putString("cCode", "+592").commit();
                break;

            case "Hong Kong":
            case "HK":
                emergencyName = "tel:999";
                alertMessage = "tel:999";
                fireNumber = "tel:999";
                prefs.edit().putString("cCode", "+852").commit();
                break;

            // Police 911 sits beside the local ambulance and fire numbers 195 and 198.
            case "Honduras":
            case "HN":
                emergencyName = "tel:911";
                alertMessage = "tel:195";
                fireNumber = "tel:198";
                prefs.edit().putString("cCode", "+504").commit();
                break;

            case "Croatia":
            case "HR":
                emergencyName = "tel:112";
                alertMessage = "tel:112";
                fireNumber = "tel:112";
                prefs.edit().putString("cCode", "+385").commit();
                break;

            case "Haiti":
            case "HT":
                emergencyName = "tel:114";
                alertMessage = "tel:116";
                fireNumber = "tel:115";
                prefs.edit().putString("cCode", "+509").commit();
                break;

            case "Hungary":
            case "HU":
                emergencyName = "tel:112";
                alertMessage = "tel:112";
                fireNumber = "tel:112";
                prefs.edit().putString("cCode", "+36").commit();
                break;

            case "Indonesia":
            case "ID":
                emergencyName = "tel:110";
                alertMessage = "tel:113";
                fireNumber = "tel:118";
                prefs.edit().putString("cCode", "+62").commit();
                break;

            case "Ireland":
            case "IE":
                emergencyName = "tel:112";
                alertMessage = "tel:112";
                fireNumber = "tel:112";
                prefs.edit().putString("cCode", "+353").commit();
                break;

            // Israel uses 100, 101 and 102 for police, ambulance and fire.
            case "Israel":
            case "IL":
                emergencyName = "tel:100";
                alertMessage = "tel:101";
                fireNumber = "tel:102";
                prefs.edit().putString("cCode", "+972").commit();
                break;

            case "Isle of Man":
            case "IM":
                emergencyName = "tel:112";
                alertMessage = "tel:112";
                fireNumber = "tel:112";
                prefs.edit().putString("cCode", "+44").commit();
                break;

            // India uses 100 for police, 102 for ambulance and 101 for fire. The ambulance number
            // is not the middle value of the three.
            case "India":
            case "IN":
                emergencyName = "tel:100";
                alertMessage = "tel:102";
                fireNumber = "tel:101";
                prefs.edit().putString("cCode", "+91").commit();
                break;

            case "British Indian Ocean Territory":
            case "IO":
                emergencyName = "tel:112";
                alertMessage = "tel:112";
                fireNumber = "tel:112";
                prefs.edit().putString("cCode", "+246").commit();
                break;

            case "Iraq":
            case "IQ":
                emergencyName = "tel:104";
                alertMessage = "tel:122";
                fireNumber = "tel:115";
                prefs.edit().putString("cCode", "+964").commit();
                break;

            case "Iran":
            case "IR":
                emergencyName = "tel:110";
                alertMessage = "tel:125";
                fireNumber = "tel:115";
                prefs.edit().putString("cCode", "+98").commit();
                break;

            case "Iceland":
            case "IS":
                emergencyName = "tel:112";
                alertMessage = "tel:112";
                fireNumber = "tel:112";
                prefs.edit().putString("cCode", "+354").commit();
                break;

            case "Italy":
            case "IT":
                emergencyName = "tel:112";
                alertMessage = "tel:112";
                fireNumber = "tel:112";
                prefs.edit().putString("cCode", "+39").commit();
                break;

            case "Jersey":
            case "JE":
                emergencyName = "tel:112";
                alertMessage = "tel:112";
                fireNumber = "tel:112";
                prefs.edit().putString("cCode", "+44").commit();
                break;

            case "Jamaica":
            case "JM":
                emergencyName = "tel:119";
                alertMessage = "tel:110";
                fireNumber = "tel:110";
                prefs.edit().putString("cCode", "+1").commit();
                break;

            case "Jordan":
            case "JO":
                emergencyName = "tel:911";
                alertMessage = "tel:911";
                fireNumber = "tel:911";
                prefs.edit().putString("cCode", "+962").commit();
                break;

            // Ambulance and fire share 119 while police is 110. Taiwan further down has the same
            // three values.
            case "Japan":
            case "JP":
                emergencyName = "tel:110";
                alertMessage = "tel:119";
                fireNumber = "tel:119";
                prefs.edit().putString("cCode", "+81").commit();
                break;

            case "Kenya":
            case "KE":
                emergencyName = "tel:911";
                alertMessage = "tel:911";
                fireNumber = "tel:911";
                prefs.edit().putString("cCode", "+254").commit();
                break;

            case "Kyrgyzstan":
            case "KG":
                emergencyName = "tel:102";
                alertMessage = "tel:103";
                fireNumber = "tel:101";
                prefs.edit().putString("cCode", "+996").commit();
                break;

            case "Cambodia":
            case "KH":
                emergencyName = "tel:117";
                alertMessage = "tel:119";
                fireNumber = "tel:118";
                prefs.edit().putString("cCode", "+855").commit();
                break;

            case "Kiribati":
            case "KI":
                emergencyName = "tel:999";
                alertMessage = "tel:999";
                fireNumber = "tel:999";
                prefs.edit().putString("cCode", "+686").commit();
                break;

            // Ambulance and fire are dashed seven-digit forms ("773-26-04", "772-03-73") stored
            // verbatim, hyphens included. Police is the two-digit "tel:17".
            case "Comoros":
            case "KM":
                emergencyName = "tel:17";
                alertMessage = "tel:773-26-04";
                fireNumber = "tel:772-03-73";
                prefs.edit().putString("cCode", "+269").commit();
                break;

            case "Saint Kitts and Nevis":
            case "KN":
                emergencyName = "tel:911";
                alertMessage = "tel:911";
                fireNumber = "tel:911";
                prefs.edit().putString("cCode", "+1").commit();
                break;

            case "North Korea":
            case "KP":
                emergencyName = "tel:119";
                alertMessage = "tel:119";
                fireNumber = "tel:119";
                prefs.edit().putString("cCode", "+850").commit();
                break;

            case "South Korea":
            case "KR":
                emergencyName = "tel:119";
                alertMessage = "tel:119";
                fireNumber = "tel:119";
                prefs.edit().putString("cCode", "+82").commit();
                break;

            case "Kuwait":
            case "KW":
                emergencyName = "tel:112";
                alertMessage = "tel:112";
                fireNumber = "tel:112";
                prefs.edit().putString("cCode", "+965").commit();
                break;

            case "Cayman Islands":
            case "KY":
                emergencyName = "tel:911";
                alertMessage = "tel:911";
                fireNumber = "tel:911";
                prefs.edit().putString("cCode", "+1").commit();
                break;

            // Kazakhstan stores "+7", the same dialling code as Russia.
            case "Kazakhstan":
            case "KZ":
                emergencyName = "tel:112";
                alertMessage = "tel:112";
                fireNumber = "tel:112";
                prefs.edit().putString("cCode", "+7").commit();
                break;

            case "Laos":
            case "LA":
                emergencyName = "tel:191";
                alertMessage = "tel:195";
                fireNumber = "tel:190";
                prefs.edit().putString("cCode", "+856").commit();
                break;

            case "Lebanon":
            case "LB":
                emergencyName = "tel:160";
                alertMessage = "tel:140";
                fireNumber = "tel:175";
                prefs.edit().putString("cCode", "+961").commit();
                break;

            case "Saint Lucia":
            case "LC":
                emergencyName = "tel:911";
                alertMessage = "tel:911";
                fireNumber = "tel:911";
                prefs.edit().putString("cCode", "+1").commit();
                break;

            // Liechtenstein uses 117, 144 and 118, one per service.
            case "Liechtenstein":
            case "LI":
                emergencyName = "tel:117";
                alertMessage = "tel:144";
                fireNumber = "tel:118";
                prefs.edit().putString("cCode", "+423").commit();
                break;

            case "Sri Lanka":
            case "LK":
                emergencyName = "tel:119";
                alertMessage = "tel:110";
                fireNumber = "tel:110";
                prefs.edit().putString("cCode", "+94").commit();
                break;

            case "Liberia":
            case "LR":
                emergencyName = "tel:911";
                alertMessage = "tel:911";
                fireNumber = "tel:911";
                prefs.edit().putString("cCode", "+231").commit();
                break;

            case "Lesotho":
            case "LS":
                emergencyName = "tel:123";
                alertMessage = "tel:122";
                fireNumber = "tel:121";
                prefs.edit().putString("cCode", "+266").commit();
                break;

            case "Lithuania":
            case "LT":
                emergencyName = "tel:112";
                alertMessage = "tel:112";
                fireNumber = "tel:112";
                prefs.edit().putString("cCode", "+370").commit();
                break;

            case "Luxembourg":
            case "LU":
                emergencyName = "tel:112";
                alertMessage = "tel:112";
                fireNumber = "tel:112";
                prefs.edit().putString("cCode", "+352").commit();
                break;

            case "Latvia":
            case "LV":
                emergencyName = "tel:110";
                alertMessage = "tel:113";
                fireNumber = "tel:114";
                prefs.edit().putString("cCode", "+371").commit();
                break;

            // Police and fire both store "tel:1515". Senegal stores the same string under
            // ambulance, so one value can land under different keys depending on the country.
            case "Libya":
            case "LY":
                emergencyName = "tel:1515";
                alertMessage = "tel:193";
                fireNumber = "tel:1515";
                prefs.edit().putString("cCode", "+218").commit();
                break;

            // Morocco's ambulance and fire share "tel:15" while police is "tel:19". Its "+212"
            // matches Western Sahara.
            case "Morocco":
            case "MA":
                emergencyName = "tel:19";
                alertMessage = "tel:15";
                fireNumber = "tel:15";
                prefs.edit().putString("cCode", "+212").commit();
                break;

            case "Monaco":
            case "MC":
                emergencyName = "tel:17";
                alertMessage = "tel:112";
                fireNumber = "tel:18";
                prefs.edit().putString("cCode", "+377").commit();
                break;

            case "Moldova":
            case "MD":
                emergencyName = "tel:112";
                alertMessage = "tel:112";
                fireNumber = "tel:112";
                prefs.edit().putString("cCode", "+373").commit();
                break;

            case "Montenegro":
            case "ME":
                emergencyName = "tel:122";
                alertMessage = "tel:124";
                fireNumber = "tel:123";
                prefs.edit().putString("cCode", "+382").commit();
                break;

            // Saint Martin stores "tel:17" for both police and ambulance and "+590" like Saint
            // Barthelemy.
            case "Saint Martin":
            case "MF":
                emergencyName = "tel:17";
                alertMessage = "tel:17";
                fireNumber = "tel:18";
                prefs.edit().putString("cCode", "+590").commit();
                break;

            case "Madagascar":
            case "MG":
                emergencyName = "tel:117";
                alertMessage = "tel:118";
                fireNumber = "tel:124";
                prefs.edit().putString("cCode", "+261").commit();
                break;

            case "Marshall Islands":
            case "MH":
                emergencyName = "tel:911";
                alertMessage = "tel:911";
                fireNumber = "tel:911";
                prefs.edit().putString("cCode", "+692").commit();
                break;

            case "Macedonia":
            case "MK":
                emergencyName = "tel:192";
                alertMessage = "tel:194";
                fireNumber = "tel:193";
                prefs.edit().putString("cCode", "+389").commit();
                break;

            case "Mali":
            case "ML":
                emergencyName = "tel:17";
                alertMessage = "tel:112";
                fireNumber = "tel:112";
                prefs.edit().putString("cCode", "+223").commit();
                break;

            case "Myanmar":
            case "MM":
                emergencyName = "tel:199";
                alertMessage = "tel:192";
                fireNumber = "tel:191";
                prefs.edit().putString("cCode", "+95").commit();
                break;

            case "Mongolia":
            case "MN":
                emergencyName = "tel:102";
                alertMessage = "tel:103";
                fireNumber = "tel:101";
                prefs.edit().putString("cCode", "+976").commit();
                break;

            case "Macau":
            case "MO":
                emergencyName = "tel:999";
                alertMessage = "tel:999";
                fireNumber = "tel:999";
                prefs.edit().putString("cCode", "+853").commit();
                break;

            case "Northern Mariana Islands":
            case "MP":
                emergencyName = "tel:911";
                alertMessage = "tel:911";
                fireNumber = "tel:911";
                prefs.edit().putString("cCode", "+1").commit();
                break;

            case "Mauritania":
            case "MR":
                emergencyName = "tel:117";
                alertMessage = "tel:118";
                fireNumber = "tel:101";
                prefs.edit().putString("cCode", "+222").commit();
                break;

            case "Montserrat":
            case "MS":
                emergencyName = "tel:911";
                alertMessage = "tel:911";
                fireNumber = "tel:911";
                prefs.edit().putString("cCode", "+1").commit();
                break;

            case "Malta":
            case "MT":
                emergencyName = "tel:112";
                alertMessage = "tel:112";
                fireNumber = "tel:112";
                prefs.edit().putString("cCode", "+356").commit();
                break;

            case "Mauritius":
            case "MU":
                emergencyName = "tel:112";
                alertMessage = "tel:115";
                fireNumber = "tel:114";
                prefs.edit().putString("cCode", "+230").commit();
                break;

            case "Maldives":
            case "MV":
                emergencyName = "tel:119";
                alertMessage = "tel:102";
                fireNumber = "tel:118";
                prefs.edit().putString("cCode", "+960").commit();
                break;

            case "Malawi":
            case "MW":
                emergencyName = "tel:990";
                alertMessage = "tel:999";
                fireNumber = "tel:998";
                prefs.edit().putString("cCode", "+265").commit();
                break;

            case "Mexico":
            case "MX":
                emergencyName = "tel:911";
                alertMessage = "tel:911";
                fireNumber = "tel:911";
                prefs.edit().putString("cCode", "+52").commit();
                break;

            case "Malaysia":
            case "MY":
                emergencyName = "tel:999";
                alertMessage = "tel:999";
                fireNumber = "tel:999";
                prefs.edit().putString("cCode", "+60").commit();
                break;

            case "Mozambique":
            case "MZ":
                emergencyName = "tel:119";
                alertMessage = "tel:198";
                fireNumber = "tel:117";
                prefs.edit().putString("cCode", "+258").commit();
                break;

            // "tel:10 111" contains a space, and all three fields get it verbatim. Anything
            // reading these keys receives the space too.
            case "Namibia":
            case "NA":
                emergencyName = "tel:10 111";
                alertMessage = "tel:10 111";
                fireNumber = "tel:10 111";
                prefs.edit().putString("cCode", "+264").commit();
                break;

            case "New Caledonia":
            case "NC":
                emergencyName = "tel:17";
                alertMessage = "tel:15";
                fireNumber = "tel:18";
                prefs.edit().putString("cCode", "+687").commit();
                break;

            case "Niger":
            case "NE":
                emergencyName = "tel:17";
                alertMessage = "tel:18";
                fireNumber = "tel:15";
                prefs.edit().putString("cCode", "+227").commit();
                break;

            case "Nigeria":
            case "NG":
                emergencyName = "tel:112";
                alertMessage = "tel:112";
                fireNumber = "tel:112";
                prefs.edit().putString("cCode", "+234").commit();
                break;

            case "Nicaragua":
            case "NI":
                emergencyName = "tel:118";
                alertMessage = "tel:128";
                fireNumber = "tel:115";
                prefs.edit().putString("cCode", "+505").commit();
                break;

            case "Netherlands":
            case "NL":
                emergencyName = "tel:112";
                alertMessage = "tel:112";
                fireNumber = "tel:112";
                prefs.edit().putString("cCode", "+31").commit();
                break;

            // Norway gives each service its own number: police 112, ambulance 110, fire 113.
            case "Norway":
            case "NO":
                emergencyName = "tel:112";
                alertMessage = "tel:110";
                fireNumber = "tel:113";
                prefs.edit().putString("cCode", "+47").commit();
                break;

            case "Nepal":
            case "NP":
                emergencyName = "tel:100";
                alertMessage = "tel:102";
                fireNumber = "tel:101";
                prefs.edit().putString("cCode", "+977").commit();
                break;

            case "Nauru":
            case "NR":
                emergencyName = "tel:110";
                alertMessage = "tel:111";
                fireNumber = "tel:112";
                prefs.edit().putString("cCode", "+674").commit();
                break;

            case "Niue":
            case "NU":
                emergencyName = "tel:999";
                alertMessage = "tel:999";
                fireNumber = "tel:999";
                prefs.edit().putString("cCode", "+683").commit();
                break;

            // New Zealand uses 111 for all three. Pitcairn and Tokelau store the same number, and
            // Pitcairn also reuses "+64".
            case "New Zealand":
            case "NZ":
                emergencyName = "tel:111";
                alertMessage = "tel:111";
                fireNumber = "tel:111";
                prefs.edit().putString("cCode", "+64").commit();
                break;

            case "Oman":
            case "OM":
                emergencyName = "tel:112";
                alertMessage = "tel:112";
                fireNumber = "tel:112";
                prefs.edit().putString("cCode", "+968").commit();
                break;

            case "Panama":
            case "PA":
                emergencyName = "tel:104";
                alertMessage = "tel:911";
                fireNumber = "tel:103";
                prefs.edit().putString("cCode", "+507").commit();
                break;

            case "Peru":
            case "PE":
                emergencyName = "tel:105";
                alertMessage = "tel:106";
                fireNumber = "tel:116";
                prefs.edit().putString("cCode", "+51").commit();
                break;

            case "French Polynesia":
            case "PF":
                emergencyName = "tel:112";
                alertMessage = "tel:112";
                fireNumber = "tel:112";
                prefs.edit().putString("cCode", "+689").commit();
                break;

            case "Papua New Guinea":
            case "PG":
                emergencyName = "tel:112";
                alertMessage = "tel:111";
                fireNumber = "tel:110";
                prefs.edit().putString("cCode", "+675").commit();
                break;

            case "Philippines":
            case "PH":
                emergencyName = "tel:911";
                alertMessage = "tel:911";
                fireNumber = "tel:911";
                prefs.edit().putString("cCode", "+63").commit();
                break;

            // Ambulance has four digits, "1122", while police and fire have two.
            case "Pakistan":
            case "PK":
                emergencyName = "tel:15";
                alertMessage = "tel:1122";
                fireNumber = "tel:16";
                prefs.edit().putString("cCode", "+92").commit();
                break;

            // Poland maps 997, 998 and 999 to police, ambulance and fire. Its 999 lands only under
            // fire, while default puts 999 in all three.
            case "Poland":
            case "PL":
                emergencyName = "tel:997";
                alertMessage = "tel:998";
                fireNumber = "tel:999";
                prefs.edit().putString("cCode", "+48").commit();
                break;

            case "Saint Pierre and Miquelon":
            case "PM":
                emergencyName = "tel:17";
                alertMessage = "tel:15";
                fireNumber = "tel:18";
                prefs.edit().putString("cCode", "+508").commit();
                break;

            case "Pitcairn":
            case "PN":
                emergencyName = "tel:111";
                alertMessage = "tel:111";
                fireNumber = "tel:111";
                prefs.edit().putString("cCode", "+64").commit();
                break;

            case "Puerto Rico":
            case "PR":
                emergencyName = "tel:911";
                alertMessage = "tel:911";
                fireNumber = "tel:911";
                prefs.edit().putString("cCode", "+1").commit();
                break;

            case "Palestine":
            case "PS":
                emergencyName = "tel:100";
                alertMessage = "tel:101";
                fireNumber = "tel:101";
                prefs.edit().putString("cCode", "+970").commit();
                break;

            case "Portugal":
            case "PT":
                emergencyName = "tel:112";
                alertMessage = "tel:112";
                fireNumber = "tel:112";
                prefs.edit().putString("cCode", "+351").commit();
                break;

            case "Palau":
            case "PW":
                emergencyName = "tel:911";
                alertMessage = "tel:911";
                fireNumber = "tel:911";
                prefs.edit().putString("cCode", "+680").commit();
                break;

            case "Paraguay":
            case "PY":
                emergencyName = "tel:912";
                alertMessage = "tel:141";
                fireNumber = "tel:132";
                prefs.edit().putString("cCode", "+595").commit();
                break;

            case "Qatar":
            case "QA":
                emergencyName = "tel:999";
                alertMessage = "tel:999";
                fireNumber = "tel:999";
                prefs.edit().putString("cCode", "+974").commit();
                break;

            // Reunion stores "+262", the same dialling code as Mayotte further down, with
            // identical service numbers.
            case "Reunion":
            case "RE":
                emergencyName = "tel:17";
                alertMessage = "tel:15";
                fireNumber = "tel:18";
                prefs.edit().putString("cCode", "+262").commit();
                break;

            case "Romania":
            case "RO":
                emergencyName = "tel:112";
                alertMessage = "tel:112";
                fireNumber = "tel:112";
                prefs.edit().putString("cCode", "+40").commit();
                break;

            case "Serbia":
            case "RS":
                emergencyName = "tel:192";
                alertMessage = "tel:194";
                fireNumber = "tel:193";
                prefs.edit().putString("cCode", "+381").commit();
                break;

            case "Russia":
            case "RU":
                emergencyName = "tel:112";
                alertMessage = "tel:112";
                fireNumber = "tel:112";
                prefs.edit().putString("cCode", "+7").commit();
                break;

            case "Rwanda":
            case "RW":
                emergencyName = "tel:112";
                alertMessage = "tel:112";
                fireNumber = "tel:912";
                prefs.edit().putString("cCode", "+250").commit();
                break;

            case "Saudi Arabia":
            case "SA":
                emergencyName = "tel:911";
                alertMessage = "tel:911";
                fireNumber = "tel:911";
                prefs.edit().putString("cCode", "+966").commit();
                break;

            case "Solomon Islands":
            case "SB":
                emergencyName = "tel:911";
                alertMessage = "tel:911";
                fireNumber = "tel:911";
                prefs.edit().putString("cCode", "+677").commit();
                break;

            case "Seychelles":
            case "SC":
                emergencyName = "tel:133";
                alertMessage = "tel:151";
                fireNumber = "tel:999";
                prefs.edit().putString("cCode", "+248").commit();
                break;

            case "Sudan":
            case "SD":
                emergencyName = "tel:999";
                alertMessage = "tel:999";
                fireNumber = "tel:999";
                prefs.edit().putString("cCode", "+249").commit();
                break;

            case "Sweden":
            case "SE":
                emergencyName = "tel:112";
                alertMessage = "tel:112";
                fireNumber = "tel:112";
                prefs.edit().putString("cCode", "+46").commit();
                break;

            // Singapore's ambulance and fire share 995 while police is 999.
            case "Singapore":
            case "SG":
                emergencyName = "tel:999";
                alertMessage = "tel:995";
                fireNumber = "tel:995";
                prefs.edit().putString("cCode", "+65").commit();
                break;

            case "Saint Helena":
            case "SH":
                emergencyName = "tel:999";
                alertMessage = "tel:999";
                fireNumber = "tel:999";
                prefs.edit().putString("cCode", "+290").commit();
                break;

            case "Slovenia":
            case "SI":
                emergencyName = "tel:113";
                alertMessage = "tel:112";
                fireNumber = "tel:112";
                prefs.edit().putString("cCode", "+386").commit();
                break;

            // Svalbard and Jan Mayen stores "+47", the same dialling code as Norway, but 112 for
            // every service.
            case "Svalbard and Jan Mayen":
            case "SJ":
                emergencyName = "tel:112";
                alertMessage = "tel:112";
                fireNumber = "tel:112";
                prefs.edit().putString("cCode", "+47").commit();
                break;

            case "Slovakia":
            case "SK":
                emergencyName = "tel:158";
                alertMessage = "tel:155";
                fireNumber = "tel:150";
                prefs.edit().putString("cCode", "+421").commit();
                break;

            // The police value "tel:019" keeps its leading zero only because it is a string.
            case "Sierra Leone":
            case "SL":
                emergencyName = "tel:019";
                alertMessage = "tel:999";
                fireNumber = "tel:999";
                prefs.edit().putString("cCode", "+232").commit();
                break;

            case "San Marino":
            case "SM":
                emergencyName = "tel:113";
                alertMessage = "tel:118";
                fireNumber = "tel:115";
                prefs.edit().putString("cCode", "+378").commit();
                break;

            case "Senegal":
            case "SN":
                emergencyName = "tel:17";
                alertMessage = "tel:1515";
                fireNumber = "tel:18";
                prefs.edit().putString("cCode", "+221").commit();
                break;

            // Somalia uses 888, 555 and 999 for police, ambulance and fire.
            case "Somalia":
            case "SO":
                emergencyName = "tel:888";
                alertMessage = "tel:555";
                fireNumber = "tel:999";
                prefs.edit().putString("cCode", "+252").commit();
                break;

            case "Suriname":
            case "SR":
                emergencyName = "tel:115";
                alertMessage = "tel:113";
                fireNumber = "tel:110";
                prefs.edit().putString("cCode", "+597").commit();
                break;

            case "South Sudan":
            case "SS":
                emergencyName = "tel:999";
                alertMessage = "tel:999";
                fireNumber = "tel:999";
                prefs.edit().putString("cCode", "+211").commit();
                break;

            case "Sao Tome and Principe":
            case "ST":
                emergencyName = "tel:112";
                alertMessage = "tel:112";
                fireNumber = "tel:112";
                prefs.edit().putString("cCode", "+239").commit();
                break;

            case "El Salvador":
            case "SV":
                emergencyName = "tel:911";
                alertMessage = "tel:132";
                fireNumber = "tel:913";
                prefs.edit().putString("cCode", "+503").commit();
                break;

            case "Sint Maarten":
            case "SX":
                emergencyName = "tel:911";
                alertMessage = "tel:911";
                fireNumber = "tel:911";
                prefs.edit().putString("cCode", "+1").commit();
                break;

            case "Syria":
            case "SY":
                emergencyName = "tel:112";
                alertMessage = "tel:110";
                fireNumber = "tel:113";
                prefs.edit().putString("cCode", "+963").commit();
                break;

            case "Swaziland":
            case "SZ":
                emergencyName = "tel:999";
                alertMessage = "tel:933";
                fireNumber = "tel:977";
                prefs.edit().putString("cCode", "+268").commit();
                break;

            case "Turks and Caicos Islands":
            case "TC":
                emergencyName = "tel:911";
                alertMessage = "tel:911";
                fireNumber = "tel:911";
                prefs.edit().putString("cCode", "+1").commit();
                break;

            // Ambulance and fire are dashed eight-digit forms ("2251-1237", "2251-4242") stored
            // verbatim, while police is the two-digit "tel:17".
            case "Chad":
            case "TD":
                emergencyName = "tel:17";
                alertMessage = "tel:2251-1237";
                fireNumber = "tel:2251-4242";
                prefs.edit().putString("cCode", "+235").commit();
                break;

            // The fire number has four digits, "8200".
            case "Togo":
            case "TG":
                emergencyName = "tel:117";
                alertMessage = "tel:118";
                fireNumber = "tel:8200";
                prefs.edit().putString("cCode", "+228").commit();
                break;

            // Thailand's fire value is the four-digit "1669", with police 911 and ambulance 199.
            case "Thailand":
            case "TH":
                emergencyName = "tel:911";
                alertMessage = "tel:199";
                fireNumber = "tel:1669";
                prefs.edit().putString("cCode", "+66").commit();
                break;

            case "Tajikistan":
            case "TJ":
                emergencyName = "tel:102";
                alertMessage = "tel:103";
                fireNumber = "tel:101";
                prefs.edit().putString("cCode", "+992").commit();
                break;

            case "Tokelau":
            case "TK":
                emergencyName = "tel:111";
                alertMessage = "tel:111";
                fireNumber = "tel:111";
                prefs.edit().putString("cCode", "+690").commit();
                break;

            case "East Timor":
            case "TL":
                emergencyName = "tel:112";
                alertMessage = "tel:112";
                fireNumber = "tel:112";
                prefs.edit().putString("cCode", "+670").commit();
                break;

            case "Turkmenistan":
            case "TM":
                emergencyName = "tel:102";
                alertMessage = "tel:103";
                fireNumber = "tel:101";
                prefs.edit().putString("cCode", "+993").commit();
                break;

            case "Tunisia":
            case "TN":
                emergencyName = "tel:197";
                alertMessage = "tel:190";
                fireNumber = "tel:198";
                prefs.edit().putString("cCode", "+216").commit();
                break;

            // Tonga uses 922, 933 and 999. Swaziland also stores "tel:933", but under ambulance
            // rather than fire.
            case "Tonga":
            case "TO":
                emergencyName = "tel:922";
                alertMessage = "tel:933";
                fireNumber = "tel:999";
                prefs.edit().putString("cCode", "+676").commit();
                break;

            case "Turkey":
            case "TR":
                emergencyName = "tel:112";
                alertMessage = "tel:112";
                fireNumber = "tel:112";
                prefs.edit().putString("cCode", "+90").commit();
                break;

            case "Trinidad and Tobago":
            case "TT":
                emergencyName = "tel:911";
                alertMessage = "tel:911";
                fireNumber = "tel:911";
                prefs.edit().putString("cCode", "+1").commit();
                break;

            case "Tuvalu":
            case "TV":
                emergencyName = "tel:911";
                alertMessage = "tel:911";
                fireNumber = "tel:911";
                prefs.edit().putString("cCode", "+688").commit();
                break;

            case "Taiwan":
            case "TW":
                emergencyName = "tel:110";
                alertMessage = "tel:119";
                fireNumber = "tel:119";
                prefs.edit().putString("cCode", "+886").commit();
                break;

            case "Tanzania":
            case "TZ":
                emergencyName = "tel:999";
                alertMessage = "tel:114";
                fireNumber = "tel:115";
                prefs.edit().putString("cCode", "+255").commit();
                break;

            case "Ukraine":
            case "UA":
                emergencyName = "tel:102";
                alertMessage = "tel:103";
                fireNumber = "tel:101";
                prefs.edit().putString("cCode", "+380").commit();
                break;

            case "Uganda":
            case "UG":
                emergencyName = "tel:999";
                alertMessage = "tel:911";
                fireNumber = "tel:999";
                prefs.edit().putString("cCode", "+256").commit();
                break;

            case "United States":
            case "US":
                emergencyName = "tel:911";
                alertMessage = "tel:911";
                fireNumber = "tel:911";
                prefs.edit().putString("cCode", "+1").commit();
                break;

            case "Uruguay":
            case "UY":
                emergencyName = "tel:109";
                alertMessage = "tel:105";
                fireNumber = "tel:104";
                prefs.edit().putString("cCode", "+598").commit();
                break;

            case "Uzbekistan":
            case "UZ":
                emergencyName = "tel:102";
                alertMessage = "tel:103";
                fireNumber = "tel:101";
                prefs.edit().putString("cCode", "+998").commit();
                break;

            case "Vatican":
            case "VA":
                emergencyName = "tel:113";
                alertMessage = "tel:118";
                fireNumber = "tel:115";
                prefs.edit().putString("cCode", "+379").commit();
                break;

            case "Saint Vincent and the Grenadines":
            case "VC":
                emergencyName = "tel:911";
                alertMessage = "tel:911";
                fireNumber = "tel:911";
                prefs.edit().putString("cCode", "+1").commit();
                break;

            case "Venezuela":
            case "VE":
                emergencyName = "tel:171";
                alertMessage = "tel:171";
                fireNumber = "tel:171";
                prefs.edit().putString("cCode", "+58").commit();
                break;

            // This is the only cCode here with a hyphen and extra digits after "+1": "+1-284".
            // Code that reads cCode cannot assume it is a plus sign followed only by digits.
            case "British Virgin Islands":
            case "VG":
                emergencyName = "tel:911";
                alertMessage = "tel:911";
                fireNumber = "tel:911";
                prefs.edit().putString("cCode", "+1-284").commit();
                break;

            case "U.S. Virgin Islands":
            case "VI":
                emergencyName = "tel:911";
                alertMessage = "tel:911";
                fireNumber = "tel:911";
                prefs.edit().putString("cCode", "+1").commit();
                break;

            case "Vietnam":
            case "VN":
                emergencyName = "tel:113";
                alertMessage = "tel:115";
                fireNumber = "tel:114";
                prefs.edit().putString("cCode", "+84").commit();
                break;

            case "Vanuatu":
            case "VU":
                emergencyName = "tel:112";
                alertMessage = "tel:112";
                fireNumber = "tel:112";
                prefs.edit().putString("cCode", "+678").commit();
                break;

            case "Wallis and Futuna":
            case "WF":
                emergencyName = "tel:911";
                alertMessage = "tel:911";
                fireNumber = "tel:911";
                prefs.edit().putString("cCode", "+681").commit();
                break;

            case "Samoa":
            case "WS":
                emergencyName = "tel:995";
                alertMessage = "tel:996";
                fireNumber = "tel:994";
                prefs.edit().putString("cCode", "+685").commit();
                break;

            // "XK" is the only code label here that starts with X. It must match exactly like
            // every other label.
            case "Kosovo":
            case "XK":
                emergencyName = "tel:112";
                alertMessage = "tel:112";
                fireNumber = "tel:112";
                prefs.edit().putString("cCode", "+383").commit();
                break;

            case "Yemen":
            case "YE":
                emergencyName = "tel:194";
                alertMessage = "tel:191";
                fireNumber = "tel:191";
                prefs.edit().putString("cCode", "+967").commit();
                break;

            case "Mayotte":
            case "YT":
                emergencyName = "tel:17";
                alertMessage = "tel:15";
                fireNumber = "tel:18";
                prefs.edit().putString("cCode", "+262").commit();
                break;

            // "tel:10 111" and "tel:10 177" keep their spaces. Ambulance and fire share "10 177".
            case "South Africa":
            case "ZA":
                emergencyName = "tel:10 111";
                alertMessage = "tel:10 177";
                fireNumber = "tel:10 177";
                prefs.edit().putString("cCode", "+27").commit();
                break;

            // Zambia pairs police 911 with local ambulance and fire numbers 992 and 993.
            case "Zambia":
            case "ZM":
                emergencyName = "tel:911";
                alertMessage = "tel:992";
                fireNumber = "tel:993";
                prefs.edit().putString("cCode", "+260").commit();
                break;

            // Zimbabwe stores three distinct numbers, with police 995 listed before ambulance 994
            // and fire 993.
            case "Zimbabwe":
            case "ZW":
                emergencyName = "tel:995";
                alertMessage = "tel:994";
                fireNumber = "tel:993";
                prefs.edit().putString("cCode", "+263").commit();
                break;

            // Reached by any input that matches no label, including the empty string, wrong letter
            // case, extra spaces and other spellings. All three numbers become "tel:999" and cCode
            // becomes just "+", with no digits after it. Because this is the last branch, leaving
            // out break changes nothing.
            default:
                emergencyName = "tel:999";
                alertMessage = "tel:999";
                fireNumber = "tel:999";
                prefs.edit().putString("cCode", "+").commit();
        }

        // Each key gets its own edit() and commit(). commit() writes synchronously on the calling
        // thread, so one call makes four separate commits, cCode included. They are not applied as
        // one unit, and between commits a reader can see the new cCode alongside the previous
        // country's numbers.
        prefs.edit().putString("defPolice", emergencyName).commit();
        prefs.edit().putString("defAmbu", alertMessage).commit();
        prefs.edit().putString("defFire", fireNumber).commit();

        // Logs the saved values after all writes. For unmatched input all three lines show
        // "tel:999".
        Log.i("CountryServices", emergencyName);
        Log.i("CountryServices", alertMessage);
        Log.i("CountryServices", fireNumber);

    }
}
