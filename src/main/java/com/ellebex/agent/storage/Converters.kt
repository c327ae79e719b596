/*
 * Maps DeliveryStatus to and from its enum name; an unknown stored name makes valueOf throw
 * IllegalArgumentException.
 */
package com.ellebex.agent.storage

import androidx.room.TypeConverter

class Converters {
    @TypeConverter
    fun fromDeliveryStatus(status: DeliveryStatus): String = status.name

    @TypeConverter
    fun toDeliveryStatus(value: String): DeliveryStatus = DeliveryStatus.valueOf(value)
}
