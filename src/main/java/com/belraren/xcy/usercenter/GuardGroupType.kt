/*
 * Chooses which guard-group list GuardGroupFragment loads and shows.
 */
package com.belraren.xcy.usercenter

enum class GuardGroupType {
    JoinedGuardGroup,
    MyGuardGroupUser
}
