// Stand-in for Minecraft's net.minecraft.world.entity.EntityType: a factory with size and category; the vanilla types the
// runs use are registered in ForgeRegistries.ENTITY_TYPES (Builder.m_20712_ registers a namespaced id too).
package net.minecraft.world.entity;

import java.util.Optional;
import java.util.function.Function;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.entity.decoration.Painting;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

public class EntityType<T extends Entity> {
    // ITEM / FALLING_BLOCK / PLAYER / ITEM_FRAME / PAINTING
    public static final EntityType<ItemEntity> f_20461_ = register("item", Builder.<ItemEntity>m_20704_(ItemEntity::new, MobCategory.MISC).m_20699_(0.25F, 0.25F));
    public static final EntityType<FallingBlockEntity> f_20450_ = register("falling_block", Builder.<FallingBlockEntity>m_20704_(FallingBlockEntity::new, MobCategory.MISC).m_20699_(0.98F, 0.98F));
    public static final EntityType<Player> f_20532_ = register("player", Builder.<Player>m_20710_(MobCategory.MISC).m_20699_(0.6F, 1.8F));
    public static final EntityType<ItemFrame> f_20462_ = register("item_frame", Builder.<ItemFrame>m_20704_(ItemFrame::new, MobCategory.MISC).m_20699_(0.5F, 0.5F));
    public static final EntityType<Painting> f_20506_ = register("painting", Builder.<Painting>m_20704_(Painting::new, MobCategory.MISC).m_20699_(0.5F, 0.5F));
    // ZOMBIE / SKELETON / CREEPER / COW / PIG / SHEEP / CHICKEN (plain Mobs here)
    public static final EntityType<Mob> f_20501_ = register("zombie", Builder.<Mob>m_20704_(Mob::new, MobCategory.MONSTER).m_20699_(0.6F, 1.95F));
    public static final EntityType<Mob> f_20524_ = register("skeleton", Builder.<Mob>m_20704_(Mob::new, MobCategory.MONSTER).m_20699_(0.6F, 1.99F));
    public static final EntityType<Mob> f_20558_ = register("creeper", Builder.<Mob>m_20704_(Mob::new, MobCategory.MONSTER).m_20699_(0.6F, 1.7F));
    public static final EntityType<Mob> f_20557_ = register("cow", Builder.<Mob>m_20704_(Mob::new, MobCategory.CREATURE).m_20699_(0.9F, 1.4F));
    public static final EntityType<Mob> f_20510_ = register("pig", Builder.<Mob>m_20704_(Mob::new, MobCategory.CREATURE).m_20699_(0.9F, 0.9F));
    public static final EntityType<Mob> f_20520_ = register("sheep", Builder.<Mob>m_20704_(Mob::new, MobCategory.CREATURE).m_20699_(0.9F, 1.3F));
    public static final EntityType<Mob> f_20555_ = register("chicken", Builder.<Mob>m_20704_(Mob::new, MobCategory.CREATURE).m_20699_(0.4F, 0.7F));

    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final float width;
    private final float height;

    public EntityType(EntityFactory<T> factory, MobCategory category, float width, float height) {
        this.factory = factory;
        this.category = category;
        this.width = width;
        this.height = height;
    }

    private static <T extends Entity> EntityType<T> register(String id, Builder<T> builder) {
        return builder.m_20712_("minecraft:" + id);
    }

    // Stand-in helper: loads this class, so every type above is registered.
    public static void bootstrap() {
    }

    // getKey
    public static ResourceLocation m_20613_(EntityType<?> type) {
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(type);
        return id == null ? new ResourceLocation("pig") : id;
    }

    // byString
    public static Optional<EntityType<?>> m_20632_(String id) {
        ResourceLocation key = ResourceLocation.m_135820_(id);
        return Optional.ofNullable(key == null ? null : ForgeRegistries.ENTITY_TYPES.getValue(key));
    }

    // create(level)
    public T m_20615_(Level level) {
        return factory == null ? null : factory.m_20721_(this, level);
    }

    // getWidth / getHeight / getCategory
    public float m_20678_() { return width; }
    public float m_20679_() { return height; }
    public MobCategory m_20674_() { return category; }

    // create(tag, level): the entity of the tag's "id", loaded from the tag
    public static Optional<Entity> m_20642_(CompoundTag tag, Level level) {
        Optional<EntityType<?>> type = m_20632_(tag.m_128461_("id"));
        if (type.isEmpty()) return Optional.empty();
        Entity entity = type.get().m_20615_(level);
        if (entity == null) return Optional.empty();
        entity.m_20258_(tag);
        return Optional.of(entity);
    }

    // loadEntityRecursive (no passengers here)
    public static Entity m_20645_(CompoundTag tag, Level level, Function<Entity, Entity> onLoad) {
        // A RuntimeException thrown while loading reaches the caller in this stub, whereas the
        // game's recursive load catches it, logs a warning and returns null.
        return m_20642_(tag, level).map(onLoad).orElse(null);
    }

    @Override
    public String toString() { return "entity." + m_20613_(this).toString().replace(':', '.'); }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T m_20721_(EntityType<T> type, Level level);
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private float width = 0.6F;
        private float height = 1.8F;

        private Builder(EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
            this.category = category;
        }

        // of / createNothing
        public static <T extends Entity> Builder<T> m_20704_(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory, category);
        }

        public static <T extends Entity> Builder<T> m_20710_(MobCategory category) {
            return new Builder<>(null, category);
        }

        // sized
        public Builder<T> m_20699_(float width, float height) {
            this.width = width;
            this.height = height;
            return this;
        }

        // build: a namespaced id is also registered in ForgeRegistries.ENTITY_TYPES (stand-in convenience)
        public EntityType<T> m_20712_(String id) {
            EntityType<T> type = new EntityType<>(factory, category, width, height);
            ResourceLocation key = ResourceLocation.m_135820_(id);
            // The game's build never registers anything. This stub registers only ids that contain
            // a colon and are not yet taken, and it still returns a new type in every case, so a
            // duplicate id keeps its first type in the registry.
            if (key != null && id.contains(":") && !ForgeRegistries.ENTITY_TYPES.containsKey(key)) {
                ForgeRegistries.ENTITY_TYPES.register(key, type);
            }
            return type;
        }
    }
}
