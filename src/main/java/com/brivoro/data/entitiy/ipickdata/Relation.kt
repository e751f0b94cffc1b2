/*
 * Picker item pairing an id with a value; the value is shown.
 */
package com.brivoro.data.entitiy.ipickdata

class Relation(var id:String,var value:String):OptionsPick(){
    override fun getPickerViewText(): String {
        return value
    }

}
