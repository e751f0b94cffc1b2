/*
 * Picker item with a numeric code; sexName, empty by default, is shown.
 */
package com.brivoro.data.entitiy.ipickdata

class Sex(var sex:Int = 0, var sexName:String ="") :OptionsPick(){

    override fun getPickerViewText(): String {
        return sexName
    }
}
