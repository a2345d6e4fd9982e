/*
 * Intercepts block-placement and shape-building helpers in AbilityHelper before their bodies run,
 * and uses one check to decide whether each call goes ahead. Each hook that receives a non-null
 * entity, and every hook that takes a world, calls AbilityProtectionRuntime.shouldNoGrief with the
 * target world, a single anchor position and the ability id that currentAbilityId reports at that
 * moment. When the answer is false, the helper runs unchanged. When it is true,
 * placeBlockIfAllowed reports false, the cube, sphere and position-list builders return an empty
 * list, and canPlaceBlock reports true. The outcome therefore depends on what
 * AbilityProtectionRuntime holds when the helper is entered.
 */
package com.pelnera.mmnmaddon.mixin;

import com.pelnera.mmnmaddon.protection.AbilityProtectionRuntime;

import java.util.Collections;
import java.util.List;

import net.minecraft.block.Block;
import net.minecraft.block.BlockState;
import net.minecraft.entity.Entity;
import net.minecraft.entity.LivingEntity;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import xyz.pixelatedw.mineminenomi.api.helpers.AbilityHelper;
import xyz.pixelatedw.mineminenomi.api.protection.BlockProtectionRule;

/**
 * With remap = false, Mixin uses the method names and descriptors exactly as written, so every
 * string below must match AbilityHelper's signatures literally, including parameter order. A hook
 * with require = 0 whose string matches nothing is dropped without an error, and that helper then
 * runs with no check.
 */
@Mixin(value = AbilityHelper.class, remap = false)
public abstract class AbilityHelperNoGriefMixin {
   /**
    * This is the only hook that forces a true result: when shouldNoGrief holds, canPlaceBlock
    * reports that placement may go ahead, while every other hook reports false or an empty list
    * under the same condition. The double coordinates become a BlockPos, which floors each axis,
    * so x = -0.5 checks block -1 and x = 3.9 checks block 3.
    */
   @Inject(
      method = "canPlaceBlock(Lnet/minecraft/world/World;DDDLnet/minecraft/block/BlockState;ILxyz/pixelatedw/mineminenomi/api/protection/BlockProtectionRule;)Z",
      at = @At("HEAD"),
      cancellable = true,
      require = 0
   )
   private static void solsmmnmaddon$allowNoGrief(World world, double x, double y, double z, BlockState state, int flag, BlockProtectionRule rule, CallbackInfoReturnable<Boolean> cir) {
      // The state, flag and rule arguments are not consulted; only the world, the floored position
      // and the current ability id decide.
      if (AbilityProtectionRuntime.shouldNoGrief(world, new BlockPos(x, y, z), AbilityProtectionRuntime.currentAbilityId())) {
         // On a cancellable callback, setReturnValue also cancels the call, so canPlaceBlock's own
         // body, including its BlockProtectionRule evaluation, does not run in this case.
         cir.setReturnValue(true);
      }
   }

   /**
    * This overload has no flag argument. skipNoGriefEntityPlace covers the variant that takes one, and
    * both must stay in place for every entity-based placement path to be covered.
    */
   @Inject(
      method = "placeBlockIfAllowed(Lnet/minecraft/entity/LivingEntity;Lnet/minecraft/util/math/BlockPos;Lnet/minecraft/block/BlockState;Lxyz/pixelatedw/mineminenomi/api/protection/BlockProtectionRule;)Z",
      at = @At("HEAD"),
      cancellable = true,
      require = 0
   )
   private static void solsmmnmaddon$skipNoGriefEntityPlaceDefaultFlag(LivingEntity entity, BlockPos pos, BlockState state, BlockProtectionRule rule, CallbackInfoReturnable<Boolean> cir) {
      // A null entity skips the check and lets the original method run. Otherwise the entity's
      // field_70170_p is passed where shouldNoGrief expects the world, together with the exact
      // target position.
      if (entity != null && AbilityProtectionRuntime.shouldNoGrief(entity.field_70170_p, pos, AbilityProtectionRuntime.currentAbilityId())) {
         // Returning false tells the caller that nothing was placed, and the cancelled body never
         // touches the world.
         cir.setReturnValue(false);
      }
   }

   /**
    * Makes the same decision as the default-flag overload. The int flag is accepted only so that
    * the handler's parameters match the target descriptor; it does not affect the result.
    */
   @Inject(
      method = "placeBlockIfAllowed(Lnet/minecraft/entity/LivingEntity;Lnet/minecraft/util/math/BlockPos;Lnet/minecraft/block/BlockState;ILxyz/pixelatedw/mineminenomi/api/protection/BlockProtectionRule;)Z",
      at = @At("HEAD"),
      cancellable = true,
      require = 0
   )
   private static void solsmmnmaddon$skipNoGriefEntityPlace(LivingEntity entity, BlockPos pos, BlockState state, int flag, BlockProtectionRule rule, CallbackInfoReturnable<Boolean> cir) {
      if (entity != null && AbilityProtectionRuntime.shouldNoGrief(entity.field_70170_p, pos, AbilityProtectionRuntime.currentAbilityId())) {
         // Cancels before the body, so the block state is not set at pos.
         cir.setReturnValue(false);
      }
   }

   /**
    * World-based overloads have no entity to null-check, so the world argument goes straight to
    * shouldNoGrief. This variant takes a Block rather than a BlockState, and the Block and flag
    * only shape the descriptor.
    */
   @Inject(
      method = "placeBlockIfAllowed(Lnet/minecraft/world/World;Lnet/minecraft/util/math/BlockPos;Lnet/minecraft/block/Block;ILxyz/pixelatedw/mineminenomi/api/protection/BlockProtectionRule;)Z",
      at = @At("HEAD"),
      cancellable = true,
      require = 0
   )
   private static void solsmmnmaddon$skipNoGriefWorldPlace(World world, BlockPos pos, Block block, int flag, BlockProtectionRule rule, CallbackInfoReturnable<Boolean> cir) {
      if (AbilityProtectionRuntime.shouldNoGrief(world, pos, AbilityProtectionRuntime.currentAbilityId())) {
         // The original placement is skipped, and the caller sees false just as if its own
         // protection rule had refused.
         cir.setReturnValue(false);
      }
   }

   /**
    * The no-flag counterpart of skipNoGriefWorldPlace; keep the two conditions identical so that
    * both Block overloads answer alike for the same position.
    */
   @Inject(
      method = "placeBlockIfAllowed(Lnet/minecraft/world/World;Lnet/minecraft/util/math/BlockPos;Lnet/minecraft/block/Block;Lxyz/pixelatedw/mineminenomi/api/protection/BlockProtectionRule;)Z",
      at = @At("HEAD"),
      cancellable = true,
      require = 0
   )
   private static void solsmmnmaddon$skipNoGriefWorldPlaceDefaultFlag(World world, BlockPos pos, Block block, BlockProtectionRule rule, CallbackInfoReturnable<Boolean> cir) {
      if (AbilityProtectionRuntime.shouldNoGrief(world, pos, AbilityProtectionRuntime.currentAbilityId())) {
         cir.setReturnValue(false);
      }
   }

   /**
    * The BlockState and flag form for a World target. As with the Block forms, the state itself
    * plays no part in the check.
    */
   @Inject(
      method = "placeBlockIfAllowed(Lnet/minecraft/world/World;Lnet/minecraft/util/math/BlockPos;Lnet/minecraft/block/BlockState;ILxyz/pixelatedw/mineminenomi/api/protection/BlockProtectionRule;)Z",
      at = @At("HEAD"),
      cancellable = true,
      require = 0
   )
   private static void solsmmnmaddon$skipNoGriefWorldStatePlace(World world, BlockPos pos, BlockState state, int flag, BlockProtectionRule rule, CallbackInfoReturnable<Boolean> cir) {
      if (AbilityProtectionRuntime.shouldNoGrief(world, pos, AbilityProtectionRuntime.currentAbilityId())) {
         cir.setReturnValue(false);
      }
   }

   /**
    * Only the cube's anchor at (x, y, z) is checked, not each block the cube would cover, so that
    * one block decides the result for the whole cube. The doubles are floored as in canPlaceBlock:
    * (10.7, 64.0, -3.2) checks block (10, 64, -4).
    */
   @Inject(
      method = "createEmptyCube(Lnet/minecraft/entity/Entity;DDDIIILnet/minecraft/block/Block;Lxyz/pixelatedw/mineminenomi/api/protection/BlockProtectionRule;)Ljava/util/List;",
      at = @At("HEAD"),
      cancellable = true,
      require = 0
   )
   private static void solsmmnmaddon$skipNoGriefEntityEmptyCube(Entity entity, double x, double y, double z, int sizeX, int sizeY, int sizeZ, Block block, BlockProtectionRule rule, CallbackInfoReturnable<List<BlockPos>> cir) {
      if (entity != null && AbilityProtectionRuntime.shouldNoGrief(entity.field_70170_p, new BlockPos(x, y, z), AbilityProtectionRuntime.currentAbilityId())) {
         // Collections.emptyList() is immutable, so a caller that tries to add to the returned
         // list gets UnsupportedOperationException; reading or iterating it simply finds no
         // positions.
         cir.setReturnValue(Collections.emptyList());
      }
   }

   /**
    * Apart from the int flag, which comes before the Block in createEmptyCube, the check is
    * identical to skipNoGriefEntityEmptyCube. createFilledCube takes the flag after the Block (see
    * skipNoGriefEntityFilledCubeFlag), so the descriptors are not interchangeable.
    */
   @Inject(
      method = "createEmptyCube(Lnet/minecraft/entity/Entity;DDDIIIILnet/minecraft/block/Block;Lxyz/pixelatedw/mineminenomi/api/protection/BlockProtectionRule;)Ljava/util/List;",
      at = @At("HEAD"),
      cancellable = true,
      require = 0
   )
   private static void solsmmnmaddon$skipNoGriefEntityEmptyCubeFlag(Entity entity, double x, double y, double z, int sizeX, int sizeY, int sizeZ, int flag, Block block, BlockProtectionRule rule, CallbackInfoReturnable<List<BlockPos>> cir) {
      if (entity != null && AbilityProtectionRuntime.shouldNoGrief(entity.field_70170_p, new BlockPos(x, y, z), AbilityProtectionRuntime.currentAbilityId())) {
         // Returns the same empty list as the no-flag overload, so callers cannot tell which
         // overload was skipped.
         cir.setReturnValue(Collections.emptyList());
      }
   }

   /**
    * World form of the empty cube. The sizes do not enter the check, so a 1x1x1 cube and a
    * 50x50x50 cube anchored at the same block get the same answer.
    */
   @Inject(
      method = "createEmptyCube(Lnet/minecraft/world/World;DDDIIILnet/minecraft/block/Block;Lxyz/pixelatedw/mineminenomi/api/protection/BlockProtectionRule;)Ljava/util/List;",
      at = @At("HEAD"),
      cancellable = true,
      require = 0
   )
   private static void solsmmnmaddon$skipNoGriefWorldEmptyCube(World world, double x, double y, double z, int sizeX, int sizeY, int sizeZ, Block block, BlockProtectionRule rule, CallbackInfoReturnable<List<BlockPos>> cir) {
      if (AbilityProtectionRuntime.shouldNoGrief(world, new BlockPos(x, y, z), AbilityProtectionRuntime.currentAbilityId())) {
         // The cube is not built at all, rather than built and then removed.
         cir.setReturnValue(Collections.emptyList());
      }
   }

   /**
    * World form with the flag placed before the Block, matching the entity form documented above.
    */
   @Inject(
      method = "createEmptyCube(Lnet/minecraft/world/World;DDDIIIILnet/minecraft/block/Block;Lxyz/pixelatedw/mineminenomi/api/protection/BlockProtectionRule;)Ljava/util/List;",
      at = @At("HEAD"),
      cancellable = true,
      require = 0
   )
   private static void solsmmnmaddon$skipNoGriefWorldEmptyCubeFlag(World world, double x, double y, double z, int sizeX, int sizeY, int sizeZ, int flag, Block block, BlockProtectionRule rule, CallbackInfoReturnable<List<BlockPos>> cir) {
      if (AbilityProtectionRuntime.shouldNoGrief(world, new BlockPos(x, y, z), AbilityProtectionRuntime.currentAbilityId())) {
         cir.setReturnValue(Collections.emptyList());
      }
   }

   /**
    * createFilledCube uses the same anchor-only check as createEmptyCube, with the same
    * null-entity pass-through.
    */
   @Inject(
      method = "createFilledCube(Lnet/minecraft/entity/Entity;DDDIIILnet/minecraft/block/Block;Lxyz/pixelatedw/mineminenomi/api/protection/BlockProtectionRule;)Ljava/util/List;",
      at = @At("HEAD"),
      cancellable = true,
      require = 0
   )
   private static void solsmmnmaddon$skipNoGriefEntityFilledCube(Entity entity, double x, double y, double z, int sizeX, int sizeY, int sizeZ, Block block, BlockProtectionRule rule, CallbackInfoReturnable<List<BlockPos>> cir) {
      if (entity != null && AbilityProtectionRuntime.shouldNoGrief(entity.field_70170_p, new BlockPos(x, y, z), AbilityProtectionRuntime.currentAbilityId())) {
         // An empty list here means no cell of the filled cube was placed.
         cir.setReturnValue(Collections.emptyList());
      }
   }

   /**
    * The entity and World forms of createFilledCube are each hooked with and without the flag,
    * four hooks in all, which mirrors the four createEmptyCube hooks above.
    */
   @Inject(
      method = "createFilledCube(Lnet/minecraft/entity/Entity;DDDIIILnet/minecraft/block/Block;ILxyz/pixelatedw/mineminenomi/api/protection/BlockProtectionRule;)Ljava/util/List;",
      at = @At("HEAD"),
      cancellable = true,
      require = 0
   )
   private static void solsmmnmaddon$skipNoGriefEntityFilledCubeFlag(Entity entity, double x, double y, double z, int sizeX, int sizeY, int sizeZ, Block block, int flag, BlockProtectionRule rule, CallbackInfoReturnable<List<BlockPos>> cir) {
      if (entity != null && AbilityProtectionRuntime.shouldNoGrief(entity.field_70170_p, new BlockPos(x, y, z), AbilityProtectionRuntime.currentAbilityId())) {
         cir.setReturnValue(Collections.emptyList());
      }
   }

   /**
    * The World form without a flag uses the floored anchor exactly as the entity form does.
    */
   @Inject(
      method = "createFilledCube(Lnet/minecraft/world/World;DDDIIILnet/minecraft/block/Block;Lxyz/pixelatedw/mineminenomi/api/protection/BlockProtectionRule;)Ljava/util/List;",
      at = @At("HEAD"),
      cancellable = true,
      require = 0
   )
   private static void solsmmnmaddon$skipNoGriefWorldFilledCube(World world, double x, double y, double z, int sizeX, int sizeY, int sizeZ, Block block, BlockProtectionRule rule, CallbackInfoReturnable<List<BlockPos>> cir) {
      if (AbilityProtectionRuntime.shouldNoGrief(world, new BlockPos(x, y, z), AbilityProtectionRuntime.currentAbilityId())) {
         cir.setReturnValue(Collections.emptyList());
      }
   }

   /**
    * Here the flag follows the Block. The handler's parameters must keep that order or they will
    * not line up with the target's arguments.
    */
   @Inject(
      method = "createFilledCube(Lnet/minecraft/world/World;DDDIIILnet/minecraft/block/Block;ILxyz/pixelatedw/mineminenomi/api/protection/BlockProtectionRule;)Ljava/util/List;",
      at = @At("HEAD"),
      cancellable = true,
      require = 0
   )
   private static void solsmmnmaddon$skipNoGriefWorldFilledCubeFlag(World world, double x, double y, double z, int sizeX, int sizeY, int sizeZ, Block block, int flag, BlockProtectionRule rule, CallbackInfoReturnable<List<BlockPos>> cir) {
      if (AbilityProtectionRuntime.shouldNoGrief(world, new BlockPos(x, y, z), AbilityProtectionRuntime.currentAbilityId())) {
         cir.setReturnValue(Collections.emptyList());
      }
   }

   /**
    * Unlike most hooks, this one and skipNoGriefEntitySphereWithHeight,
    * skipNoGriefWorldSphereProtection and skipNoGriefEntitySphereProtection do not set require = 0. They
    * fall under the mixin config's default requirement, so a mismatched descriptor here is
    * reported instead of being skipped.
    */
   @Inject(
      method = "createSphere(Lnet/minecraft/world/World;Lnet/minecraft/util/math/BlockPos;IIZLnet/minecraft/block/Block;ILxyz/pixelatedw/mineminenomi/api/protection/BlockProtectionRule;)Ljava/util/List;",
      at = @At("HEAD"),
      cancellable = true
   )
   private static void solsmmnmaddon$skipNoGriefWorldSphereWithHeight(World world, BlockPos pos, int radius, int height, boolean hollow, Block block, int replaceType, BlockProtectionRule rule, CallbackInfoReturnable<List<BlockPos>> cir) {
      // The sphere's centre pos is checked as given, with no flooring because it is already a
      // BlockPos. Radius, height and hollow do not affect the decision, so the answer is the same
      // for a radius of 1 or 50.
      if (AbilityProtectionRuntime.shouldNoGrief(world, pos, AbilityProtectionRuntime.currentAbilityId())) {
         // Returns empty before the sphere is built, so replaceType and the rule are never
         // applied.
         cir.setReturnValue(Collections.emptyList());
      }
   }

   /**
    * This overload has no height argument. It makes the same centre-only check as the overload
    * with one.
    */
   @Inject(
      method = "createSphere(Lnet/minecraft/world/World;Lnet/minecraft/util/math/BlockPos;IZLnet/minecraft/block/Block;ILxyz/pixelatedw/mineminenomi/api/protection/BlockProtectionRule;)Ljava/util/List;",
      at = @At("HEAD"),
      cancellable = true,
      require = 0
   )
   private static void solsmmnmaddon$skipNoGriefWorldSphere(World world, BlockPos pos, int radius, boolean hollow, Block block, int replaceType, BlockProtectionRule rule, CallbackInfoReturnable<List<BlockPos>> cir) {
      if (AbilityProtectionRuntime.shouldNoGrief(world, pos, AbilityProtectionRuntime.currentAbilityId())) {
         cir.setReturnValue(Collections.emptyList());
      }
   }

   /**
    * The entity form without a height. A null entity lets the sphere be built with no check.
    */
   @Inject(
      method = "createSphere(Lnet/minecraft/entity/Entity;Lnet/minecraft/util/math/BlockPos;IZLnet/minecraft/block/Block;ILxyz/pixelatedw/mineminenomi/api/protection/BlockProtectionRule;)Ljava/util/List;",
      at = @At("HEAD"),
      cancellable = true,
      require = 0
   )
   private static void solsmmnmaddon$skipNoGriefEntitySphere(Entity entity, BlockPos pos, int radius, boolean hollow, Block block, int replaceType, BlockProtectionRule rule, CallbackInfoReturnable<List<BlockPos>> cir) {
      if (entity != null && AbilityProtectionRuntime.shouldNoGrief(entity.field_70170_p, pos, AbilityProtectionRuntime.currentAbilityId())) {
         // The empty list replaces the positions the original would have returned.
         cir.setReturnValue(Collections.emptyList());
      }
   }

   /**
    * The IReplaceBlockRule is not consulted. When the check holds, the sphere returns empty before
    * any replace rule is invoked.
    */
   @Inject(
      method = "createSphere(Lnet/minecraft/world/World;Lnet/minecraft/util/math/BlockPos;IIZLnet/minecraft/block/Block;Lxyz/pixelatedw/mineminenomi/api/protection/BlockProtectionRule$IReplaceBlockRule;ILxyz/pixelatedw/mineminenomi/api/protection/BlockProtectionRule;)Ljava/util/List;",
      at = @At("HEAD"),
      cancellable = true,
      require = 0
   )
   private static void solsmmnmaddon$skipNoGriefWorldSphereWithReplaceRule(World world, BlockPos pos, int radius, int height, boolean hollow, Block block, BlockProtectionRule.IReplaceBlockRule replaceRule, int replaceType, BlockProtectionRule rule, CallbackInfoReturnable<List<BlockPos>> cir) {
      if (AbilityProtectionRuntime.shouldNoGrief(world, pos, AbilityProtectionRuntime.currentAbilityId())) {
         // Matches the empty result of the other sphere hooks, so callers see one outcome
         // whichever overload they used.
         cir.setReturnValue(Collections.emptyList());
      }
   }

   /**
    * The entity form with a replace rule, checked against the entity's field_70170_p at the centre
    * pos.
    */
   @Inject(
      method = "createSphere(Lnet/minecraft/entity/Entity;Lnet/minecraft/util/math/BlockPos;IIZLnet/minecraft/block/Block;Lxyz/pixelatedw/mineminenomi/api/protection/BlockProtectionRule$IReplaceBlockRule;ILxyz/pixelatedw/mineminenomi/api/protection/BlockProtectionRule;)Ljava/util/List;",
      at = @At("HEAD"),
      cancellable = true,
      require = 0
   )
   private static void solsmmnmaddon$skipNoGriefEntitySphereWithReplaceRule(Entity entity, BlockPos pos, int radius, int height, boolean hollow, Block block, BlockProtectionRule.IReplaceBlockRule replaceRule, int replaceType, BlockProtectionRule rule, CallbackInfoReturnable<List<BlockPos>> cir) {
      if (entity != null && AbilityProtectionRuntime.shouldNoGrief(entity.field_70170_p, pos, AbilityProtectionRuntime.currentAbilityId())) {
         cir.setReturnValue(Collections.emptyList());
      }
   }

   /**
    * Mirrors skipNoGriefWorldSphereWithHeight for an entity source, with the same null-entity
    * pass-through.
    */
   @Inject(
      method = "createSphere(Lnet/minecraft/entity/Entity;Lnet/minecraft/util/math/BlockPos;IIZLnet/minecraft/block/Block;ILxyz/pixelatedw/mineminenomi/api/protection/BlockProtectionRule;)Ljava/util/List;",
      at = @At("HEAD"),
      cancellable = true
   )
   private static void solsmmnmaddon$skipNoGriefEntitySphereWithHeight(Entity entity, BlockPos pos, int radius, int height, boolean hollow, Block block, int replaceType, BlockProtectionRule rule, CallbackInfoReturnable<List<BlockPos>> cir) {
      if (entity != null && AbilityProtectionRuntime.shouldNoGrief(entity.field_70170_p, pos, AbilityProtectionRuntime.currentAbilityId())) {
         cir.setReturnValue(Collections.emptyList());
      }
   }

   /**
    * createSphereWithProtection is cut short at its head, so the BlockProtectionRule it receives
    * is never evaluated when shouldNoGrief holds.
    */
   @Inject(
      method = "createSphereWithProtection(Lnet/minecraft/world/World;Lnet/minecraft/util/math/BlockPos;IILnet/minecraft/block/Block;ILxyz/pixelatedw/mineminenomi/api/protection/BlockProtectionRule;)Ljava/util/List;",
      at = @At("HEAD"),
      cancellable = true
   )
   private static void solsmmnmaddon$skipNoGriefWorldSphereProtection(World world, BlockPos pos, int radius, int height, Block block, int replaceType, BlockProtectionRule rule, CallbackInfoReturnable<List<BlockPos>> cir) {
      if (AbilityProtectionRuntime.shouldNoGrief(world, pos, AbilityProtectionRuntime.currentAbilityId())) {
         // Returns no positions, so nothing is built.
         cir.setReturnValue(Collections.emptyList());
      }
   }

   /**
    * The entity form of createSphereWithProtection. A null entity falls through to the original
    * method.
    */
   @Inject(
      method = "createSphereWithProtection(Lnet/minecraft/entity/Entity;Lnet/minecraft/util/math/BlockPos;IILnet/minecraft/block/Block;ILxyz/pixelatedw/mineminenomi/api/protection/BlockProtectionRule;)Ljava/util/List;",
      at = @At("HEAD"),
      cancellable = true
   )
   private static void solsmmnmaddon$skipNoGriefEntitySphereProtection(Entity entity, BlockPos pos, int radius, int height, Block block, int replaceType, BlockProtectionRule rule, CallbackInfoReturnable<List<BlockPos>> cir) {
      if (entity != null && AbilityProtectionRuntime.shouldNoGrief(entity.field_70170_p, pos, AbilityProtectionRuntime.currentAbilityId())) {
         cir.setReturnValue(Collections.emptyList());
      }
   }

   /**
    * The integer coordinates become a BlockPos directly, so (5, 70, -2) checks exactly that block
    * with no rounding.
    */
   @Inject(
      method = "createEmptySphere(Lnet/minecraft/world/World;IIIILnet/minecraft/block/Block;Lxyz/pixelatedw/mineminenomi/api/protection/BlockProtectionRule;)Ljava/util/List;",
      at = @At("HEAD"),
      cancellable = true,
      require = 0
   )
   private static void solsmmnmaddon$skipNoGriefEmptySphere(World world, int x, int y, int z, int radius, Block block, BlockProtectionRule rule, CallbackInfoReturnable<List<BlockPos>> cir) {
      if (AbilityProtectionRuntime.shouldNoGrief(world, new BlockPos(x, y, z), AbilityProtectionRuntime.currentAbilityId())) {
         // The radius is ignored by the check, and the whole empty sphere is skipped together.
         cir.setReturnValue(Collections.emptyList());
      }
   }

   /**
    * Same integer-centre check as createEmptySphere. The filled and empty forms must stay in step
    * so that both answer alike.
    */
   @Inject(
      method = "createFilledSphere(Lnet/minecraft/world/World;IIIILnet/minecraft/block/Block;Lxyz/pixelatedw/mineminenomi/api/protection/BlockProtectionRule;)Ljava/util/List;",
      at = @At("HEAD"),
      cancellable = true,
      require = 0
   )
   private static void solsmmnmaddon$skipNoGriefFilledSphere(World world, int x, int y, int z, int radius, Block block, BlockProtectionRule rule, CallbackInfoReturnable<List<BlockPos>> cir) {
      if (AbilityProtectionRuntime.shouldNoGrief(world, new BlockPos(x, y, z), AbilityProtectionRuntime.currentAbilityId())) {
         // Nothing is filled when the check holds.
         cir.setReturnValue(Collections.emptyList());
      }
   }

   /**
    * Unlike the create methods, this takes a BlockState and a flag. Its double centre is floored,
    * so (0.5, 64.9, -0.1) checks block (0, 64, -1).
    */
   @Inject(
      method = "getFilledSpherePositions(Lnet/minecraft/world/World;DDDIILnet/minecraft/block/BlockState;ILxyz/pixelatedw/mineminenomi/api/protection/BlockProtectionRule;)Ljava/util/List;",
      at = @At("HEAD"),
      cancellable = true,
      require = 0
   )
   private static void solsmmnmaddon$skipNoGriefFilledSpherePositions(World world, double x, double y, double z, int radius, int height, BlockState state, int flag, BlockProtectionRule rule, CallbackInfoReturnable<List<BlockPos>> cir) {
      if (AbilityProtectionRuntime.shouldNoGrief(world, new BlockPos(x, y, z), AbilityProtectionRuntime.currentAbilityId())) {
         // Callers that expect a list of positions to fill get an empty list.
         cir.setReturnValue(Collections.emptyList());
      }
   }

   /**
    * The cube counterpart of getFilledSpherePositions. Only the floored anchor is checked,
    * whatever sizeX, sizeY and sizeZ are.
    */
   @Inject(
      method = "getFilledCubePositions(Lnet/minecraft/world/World;DDDIIILnet/minecraft/block/BlockState;ILxyz/pixelatedw/mineminenomi/api/protection/BlockProtectionRule;)Ljava/util/List;",
      at = @At("HEAD"),
      cancellable = true,
      require = 0
   )
   private static void solsmmnmaddon$skipNoGriefFilledCubePositions(World world, double x, double y, double z, int sizeX, int sizeY, int sizeZ, BlockState state, int flag, BlockProtectionRule rule, CallbackInfoReturnable<List<BlockPos>> cir) {
      if (AbilityProtectionRuntime.shouldNoGrief(world, new BlockPos(x, y, z), AbilityProtectionRuntime.currentAbilityId())) {
         // Returns empty before any position is computed.
         cir.setReturnValue(Collections.emptyList());
      }
   }
}
