package net.minecraft;

/** Minecraft stand-in: EquipmentSlot, the four armour slots. */
public enum class_1304 {
    field_6169, // head
    field_6174, // chest
    field_6172, // legs
    field_6166  // feet
}
