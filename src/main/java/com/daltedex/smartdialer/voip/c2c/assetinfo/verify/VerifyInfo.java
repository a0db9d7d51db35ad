package com.daltedex.smartdialer.voip.c2c.assetinfo.verify;

/** The user's real-name info as kept on the device: the MD5 of name+ID and both RSA-encrypted. */
public class VerifyInfo {
    public String infoHash;
    public String idEn;
    public String nameEn;

    @Override
    public String toString() {
        return "VerifyInfo{infoHash=" + infoHash + ", idEn=" + idEn + ", nameEn=" + nameEn + "}";
    }
}
