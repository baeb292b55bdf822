/*
 * Supplies the MyGuardGroupIntent type to Gson in GuardGroupActivity.
 */
package com.belraren.xcy.usercenter

import com.google.gson.reflect.TypeToken
import com.belraren.xcy.usercenter.beans.MyGuardGroupIntent

class IntentTypeToken : TypeToken<MyGuardGroupIntent>() {
}
