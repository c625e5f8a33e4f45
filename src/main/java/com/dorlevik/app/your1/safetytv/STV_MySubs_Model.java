package com.dorlevik.app.your1.safetytv;

/**
 * One followed channel under Z_STV_Subscriptions/<me>/SubscribedTo/<key>, as the profile and
 * player screens write it: {name, type, image, uid}.
 */
public class STV_MySubs_Model {

    String name, type, image, uid;

    public STV_MySubs_Model() {
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getImage() {
        return image;
    }

    public String getUid() {
        return uid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
