/*
 * Lazily created shared holder for a raw list of ints; reset must run before add, because values
 * starts null.
 */
package com.calbetia.autocapCommon.model;

import java.util.ArrayList;
import java.util.List;

public class IntegerListHolder {
    public List values;
    private static IntegerListHolder instance;

    public static IntegerListHolder getInstance(){
        if(instance==null){
            instance=new IntegerListHolder();
        }
        return instance;
    }

    public void reset(){
        values=new ArrayList(200);
    }

    public  void add(int val){
        values.add(val);
    }
}
