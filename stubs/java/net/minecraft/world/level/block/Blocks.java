// Stand-in for Minecraft's net.minecraft.world.level.block.Blocks: the vanilla blocks the project and the runs use (plus a few
// plain solids), registered under their ids in BuiltInRegistries.f_256975_ and ForgeRegistries.BLOCKS, each with its BlockItem.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.material.Fluids;
import net.minecraftforge.registries.ForgeRegistries;

public final class Blocks {
    // AIR
    public static final Block f_50016_ = register("air", new AirBlock());
    // STONE
    public static final Block f_50069_ = register("stone", new Block(1.5F, 6.0F));
    // GRANITE
    public static final Block f_50122_ = register("granite", new Block(1.5F, 6.0F));
    // GRASS_BLOCK
    public static final Block f_50440_ = register("grass_block", new Block(0.6F));
    // DIRT
    public static final Block f_50493_ = register("dirt", new Block(0.5F));
    // COBBLESTONE
    public static final Block f_50652_ = register("cobblestone", new Block(2.0F, 6.0F));
    // OAK_PLANKS
    public static final Block f_50705_ = register("oak_planks", new Block(2.0F, 3.0F));
    // OAK_LOG
    public static final Block f_49999_ = register("oak_log", new Block(2.0F));
    // BEDROCK
    public static final Block f_50752_ = register("bedrock", new Block(-1.0F, 3600000.0F));
    // OBSIDIAN
    public static final Block f_50080_ = register("obsidian", new Block(50.0F, 1200.0F));
    // WATER
    public static final Block f_49990_ = register("water", new LiquidBlock(Fluids.f_76193_));
    // LAVA
    public static final Block f_49991_ = register("lava", new LiquidBlock(Fluids.f_76195_));
    // SAND
    public static final Block f_49992_ = register("sand", new FallingBlock(0.5F));
    // GRAVEL
    public static final Block f_49994_ = register("gravel", new FallingBlock(0.6F));
    // GLASS
    public static final Block f_50058_ = register("glass", new Block(0.3F));
    // ICE
    public static final Block f_50126_ = register("ice", new Block(0.5F));
    // TNT
    public static final Block f_50077_ = register("tnt", new Block(0.0F));
    // HOPPER
    public static final Block f_50332_ = register("hopper", new HopperBlock(3.0F));
    // TORCH
    public static final Block f_50081_ = register("torch", new TorchBlock(0.0F));
    // CHEST
    public static final Block f_50087_ = register("chest", new ChestBlock(2.5F));
    // OAK_DOOR
    public static final Block f_50154_ = register("oak_door", new DoorBlock(3.0F));
    // RED_BED
    public static final Block f_50028_ = register("red_bed", new BedBlock(0.2F));
    // WHITE_CARPET
    public static final Block f_50336_ = register("white_carpet", new CarpetBlock(0.1F));
    // RAIL
    public static final Block f_50156_ = register("rail", new BaseRailBlock(0.7F));
    // OAK_SIGN
    public static final Block f_50095_ = register("oak_sign", new SignBlock(1.0F));
    // LADDER
    public static final Block f_50155_ = register("ladder", new LadderBlock(0.4F));
    // VINE
    public static final Block f_50191_ = register("vine", new VineBlock(0.2F));
    // LEVER
    public static final Block f_50164_ = register("lever", new LeverBlock(0.5F));
    // STONE_BUTTON
    public static final Block f_50252_ = register("stone_button", new ButtonBlock(0.5F));
    // STONE_PRESSURE_PLATE
    public static final Block f_50165_ = register("stone_pressure_plate", new PressurePlateBlock(0.5F));
    // LANTERN
    public static final Block f_50681_ = register("lantern", new LanternBlock(3.5F));
    // WHEAT
    public static final Block f_50092_ = register("wheat", new CropBlock(0.0F, BlockStateProperties.f_61409_));
    // SUGAR_CANE
    public static final Block f_50130_ = register("sugar_cane", new SugarCaneBlock(0.0F));
    // CACTUS
    public static final Block f_50128_ = register("cactus", new CactusBlock(0.4F));
    // FLOWER_POT
    public static final Block f_50276_ = register("flower_pot", new FlowerPotBlock(0.0F));
    // SNOW
    public static final Block f_50125_ = register("snow", new SnowLayerBlock(0.1F, BlockStateProperties.f_61417_));
    // COCOA
    public static final Block f_50262_ = register("cocoa", new CocoaBlock(0.2F));
    // BELL
    public static final Block f_50680_ = register("bell", new BellBlock(5.0F));
    // TRIPWIRE
    public static final Block f_50267_ = register("tripwire", new TripWireBlock(0.0F));
    // TRIPWIRE_HOOK
    public static final Block f_50266_ = register("tripwire_hook", new TripWireHookBlock(0.0F));
    // WHITE_BANNER
    public static final Block f_50414_ = register("white_banner", new BannerBlock(1.0F));
    // GLOW_LICHEN
    public static final Block f_152475_ = register("glow_lichen", new MultifaceBlock(0.2F));
    // POINTED_DRIPSTONE
    public static final Block f_152588_ = register("pointed_dripstone", new PointedDripstoneBlock(1.5F));

    private Blocks() {
    }

    private static Block register(String id, Block block) {
        ResourceLocation key = new ResourceLocation(id);
        Registry.m_122965_(BuiltInRegistries.f_256975_, key, block);
        ForgeRegistries.BLOCKS.register(key, block);
        // Unlike the game, where air has its own item, no item is registered here for air or for
        // the liquids.
        if (!(block instanceof AirBlock) && !(block instanceof LiquidBlock)) {
            Item.register(key, new BlockItem(block));
        }
        return block;
    }

    // Stand-in helper: the block's registry id (minecraft:air for an unregistered one).
    public static ResourceLocation idOf(Block block) {
        return BuiltInRegistries.f_256975_.m_7981_(block);
    }

    // Stand-in helper: loads this class, so every block above is registered.
    public static void bootstrap() {
    }
}
