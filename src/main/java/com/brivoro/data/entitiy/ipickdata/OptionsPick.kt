/*
 * Base type for picker items; subclasses supply the displayed text.
 */
package com.brivoro.data.entitiy.ipickdata

import com.contrarywind.interfaces.IPickerViewData

abstract class OptionsPick : IPickerViewData
