// Stand-in for Minecraft's net.minecraft.server.level.ServerChunkCache: chunk tickets (a ticketed chunk is loaded and kept)
// and block-change notices (no clients to send them to).
package net.minecraft.server.level;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;

public class ServerChunkCache {
    private final ServerLevel level;
    private final Map<Long, Integer> tickets = new HashMap<>();

    public ServerChunkCache(ServerLevel level) {
        this.level = level;
    }

    // blockChanged
    public void m_8450_(BlockPos pos) {
    }

    // addRegionTicket / removeRegionTicket
    public <T> void m_8387_(TicketType<T> type, ChunkPos pos, int distance, T value) {
        tickets.merge(pos.m_45588_(), 1, Integer::sum);
        level.m_6325_(pos.f_45578_, pos.f_45579_);
    }

    public <T> void m_8438_(TicketType<T> type, ChunkPos pos, int distance, T value) {
        tickets.computeIfPresent(pos.m_45588_(), (k, n) -> n <= 1 ? null : n - 1);
    }

    // Stand-in helper: whether a chunk holds a ticket.
    public boolean hasTicket(ChunkPos pos) { return tickets.containsKey(pos.m_45588_()); }

    // getLevel
    public ServerLevel m_7653_() { return level; }
}
