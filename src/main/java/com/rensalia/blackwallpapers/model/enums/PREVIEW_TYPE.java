/*
 * Six preview variants, named with mixed case exactly as written.
 */
package com.rensalia.blackwallpapers.model.enums;

public enum PREVIEW_TYPE {
    ICO_V,
    ICO_H,
    PIC_V,
    orsrc,
    webp_ico_v,
    webp_pic_v,
}
