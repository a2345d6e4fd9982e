// Stand-in for net.mrmagicalcart.cartaddon.entities.mobs.animals.SeaKingEntity.
package net.mrmagicalcart.cartaddon.entities.mobs.animals;

public class SeaKingEntity
{
}
