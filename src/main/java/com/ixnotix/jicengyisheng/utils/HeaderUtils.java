/*
 * Picks a drawable resource id from an age and a sex code: sexInt 0 uses one set of three images,
 * and any other value uses the other set.
 */
package com.ixnotix.jicengyisheng.utils;

import com.ixnotix.jicengyisheng.R;

public class HeaderUtils {

    /**
     * Declared with a return type, so this is an ordinary instance method and not a constructor.
     * Ages 1–18, 19–49 and all others, including 0 and negatives, pick the three images; for
     * example, age 0 with sexInt 0 gives fd_photo_4.
     */
    public int HeaderUtils(int age,int sexInt){
        int headerId;
        if (sexInt == 0) {
            if (age > 0 && age <= 18){
                headerId = R.drawable.fd_photo_3;
            } else if (age > 18 && age < 50) {
                headerId = R.drawable.fd_photo_1;
            } else {
                headerId = R.drawable.fd_photo_4;
            }
        } else {
            if (age > 0 && age <= 18){
                headerId = R.drawable.fd_photo_6;
            } else if (age > 18 && age < 50) {
                headerId = R.drawable.fd_photo_2;
            } else {
                headerId = R.drawable.fd_photo_5;
            }
        }
        return headerId;
    }
}
