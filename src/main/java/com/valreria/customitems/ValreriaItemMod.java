/*
 * Loads custom items and mobs at server start, packs them into a content archive, and streams that
 * archive in chunks to each client during the configuration phase, refusing clients that cannot
 * take part. A client asks for the archive by hash, the request receiver checks it against
 * currentArchive and records it in configRequestedHashes, and queueContentArchive then queues a
 * ConfigTransfer. A pump thread hands flushTransfers to the server thread every 50 ms, which sends
 * chunks round-robin until each transfer is done. The client's ack then completes the sync task. A
 * reload swaps currentArchive and drops every in-flight transfer, so those clients must rejoin.
 */
package com.valreria.customitems;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerConfigurationConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerConfigurationNetworking;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1542;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2277;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3283;
import net.minecraft.class_3730;
import net.minecraft.class_8610;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The two handler-keyed maps and currentArchive are read from receiver callbacks and the pump
 * thread, while transferCursor and the sends stay on the server thread.
 */
public class ValreriaItemMod implements ModInitializer {
    public static final Logger LOGGER = LoggerFactory.getLogger("valreria_item");
    public static final String GECKOLIB_REQUIRED_MESSAGE =
        "This server uses ItemWeaver GeckoLib content. Install GeckoLib for Fabric 1.21.8.";
    /**
     * Upper bound on chunks sent by one flush across all transfers together.
     */
    private static final int GLOBAL_CHUNKS_PER_TICK = 16;
    /**
     * One transfer is visited at most this many times per flush, so one flush sends at most
     * min(16, 2 × transfers) chunks.
     */
    private static final int MAX_CHUNKS_PER_TRANSFER_PER_TICK = 2;
    private static final long PUMP_PERIOD_MS = 50L;
    private static final int MAX_DROP_ITEMS_PER_BREAK = 256;
    private static final int MAX_DROP_ENTITIES_PER_BREAK = 32;
    /**
     * Volatile because receivers and the pump read it while reloads replace it. It starts out as
     * the unavailable archive, whose zero byteSize makes every sync check refuse clients until a
     * reload succeeds.
     */
    private static volatile ValreriaContentArchive currentArchive = unavailableArchive();
    /**
     * At most one active transfer per connection; a later put replaces the earlier one, which then
     * reports itself inactive.
     */
    private final Map<class_8610, ConfigTransfer> configTransfers = new ConcurrentHashMap<>();
    /**
     * Holds the first hash each connection asked for, so repeated or changed requests can be
     * detected.
     */
    private final Map<class_8610, String> configRequestedHashes = new ConcurrentHashMap<>();
    private int transferCursor;
    private ScheduledExecutorService transferPump;
    /**
     * True while a pump-triggered flush sits in the server task queue, so at most one is queued at
     * a time.
     */
    private final AtomicBoolean pumpQueued = new AtomicBoolean();

    /**
     * Zero byteSize marks it as unusable; the checks in the receiver, configureSync and
     * queueContentArchive all reject byteSize <= 0.
     */
    private static ValreriaContentArchive unavailableArchive() {
        return new ValreriaContentArchive("", 0, new byte[0], false);
    }

    @Override
    public void onInitialize() {
        // Register payload codecs before configuration starts.
        PayloadTypeRegistry.configurationS2C().register(ValreriaManifestPayload.ID, ValreriaManifestPayload.CODEC);
        // Both S2C payload types are the ones configureSync later checks with canSend.
        PayloadTypeRegistry.configurationS2C().register(ValreriaCacheChunkPayload.ID, ValreriaCacheChunkPayload.CODEC);
        PayloadTypeRegistry.configurationC2S().register(ValreriaCacheRequestPayload.ID, ValreriaCacheRequestPayload.CODEC);
        PayloadTypeRegistry.configurationC2S().register(ValreriaCacheAckPayload.ID, ValreriaCacheAckPayload.CODEC);

        // Config is loaded before items and mobs register.
        ValreriaConfig.load();
        ValreriaItems.register();
        ValreriaMobs.register();
        ValreriaMobSpawner.registerLifecycleEvents();

        ServerConfigurationNetworking.registerGlobalReceiver(
            ValreriaCacheRequestPayload.ID,
            (payload, context) -> {
                // The handler object is the key for both maps, so cleanup and lookups all depend
                // on using this same instance.
                class_8610 handler = context.networkHandler();
                var archive = currentArchive;
                // A request is refused if its hash is malformed, no archive is loaded, or it names
                // an archive other than the current one.
                if (!ValreriaContentArchive.isValidHash(payload.hash())
                    || archive.byteSize() <= 0
                    || !archive.hash().equals(payload.hash())) {
                    handler.method_52396(class_2561.method_43470("Invalid or stale custom content cache request."));
                    return;
                }
                // putIfAbsent makes the first request win: a repeat of the same hash is silently
                // ignored, while a different hash refuses the connection.
                String previous = configRequestedHashes.putIfAbsent(handler, payload.hash());
                if (previous != null) {
                    if (!previous.equals(payload.hash())) {
                        handler.method_52396(class_2561.method_43470(
                            "Custom content cache request changed during configuration."));
                    }
                    return;
                }
                LOGGER.info("ItemWeaver: klient si řekl o obsah {}", payload.hash());
                // Queueing runs on the server thread, where queueContentArchive checks again
                // because a reload may have replaced the archive in between.
                context.server().execute(() -> queueContentArchive(handler, payload.hash()));
            }
        );
        // Acks are handled on the server thread so they see the transfer map in the same order as
        // flushTransfers.
        ServerConfigurationNetworking.registerGlobalReceiver(
            ValreriaCacheAckPayload.ID,
            (payload, context) -> context.server().execute(() ->
                handleConfigurationAck(context.networkHandler(), payload))
        );

        ServerLifecycleEvents.SERVER_STARTING.register(server -> {
            // Until SERVER_STARTED finishes a reload, new connections are refused by
            // configureSync.
            currentArchive = unavailableArchive();
            configTransfers.clear();
            configRequestedHashes.clear();
            transferCursor = 0;
            // Restarting the pump per server start ties its flushes to this server's task queue.
            startTransferPump(server);
        });
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> stopTransferPump());
        ServerLifecycleEvents.SERVER_STARTED.register(server -> {
            try {
                // If this throws, currentArchive stays unavailable and every client is refused
                // until a reload command succeeds.
                reloadContent(server);
            } catch (Exception ex) {
                LOGGER.error("ItemWeaver could not initialize custom content. The server will stay online, but"
                    + " ItemWeaver clients are refused until a successful maintenance reload.", ex);
            }
        });

        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) ->
            registerCommands(dispatcher)
        );
        PlayerBlockBreakEvents.AFTER.register(this::afterBlockBreak);
        ServerConfigurationConnectionEvents.CONFIGURE.register((handler, server) -> configureSync(handler));
        ServerConfigurationConnectionEvents.DISCONNECT.register((handler, server) ->
            server.execute(() -> cleanupConfigurationConnection(handler)));
        ServerTickEvents.END_WORLD_TICK.register(ValreriaMobSpawner::tick);
    }

    private void registerCommands(CommandDispatcher<class_2168> dispatcher) {
        // All three literals get the same command tree.
        dispatcher.register(buildCommand("itemweaver"));
        dispatcher.register(buildCommand("valreria_ce"));
        dispatcher.register(buildCommand("valreria_CE"));
    }

    private LiteralArgumentBuilder<class_2168> buildCommand(String name) {
        // The whole tree is gated by the level-2 requires predicate. The one-argument summon form
        // takes its position from the source, and the pos form from the argument.
        return class_2170.method_9247(name)
            .requires(source -> source.method_9259(2))
            .then(class_2170.method_9247("reload").executes(context -> runReload(context.getSource())))
            .then(class_2170.method_9247("summon")
                .then(class_2170.method_9244("id", StringArgumentType.string())
                    .executes(context -> runSummon(
                        context.getSource(),
                        StringArgumentType.getString(context, "id"),
                        context.getSource().method_9222()
                    ))
                    .then(class_2170.method_9244("pos", class_2277.method_9737())
                        .executes(context -> runSummon(
                            context.getSource(),
                            StringArgumentType.getString(context, "id"),
                            class_2277.method_9736(context, "pos")
                        ))
                    )
                )
            );
    }

    /**
     * Returns 1 only when the entity was created; an unknown id, a world that is not a class_3218,
     * or a null result each report an error and return 0.
     */
    private int runSummon(class_2168 source, String contentId, class_243 pos) {
        Optional<class_1299<DynamicMobEntity>> entityType =
            CustomContentManager.entityTypeForContentId(contentId);
        if (entityType.isEmpty()) {
            source.method_9213(class_2561.method_43470("Unknown ItemWeaver mob content id: " + contentId));
            return 0;
        }
        if (!(source.method_9225() instanceof class_3218 serverWorld)) {
            source.method_9213(class_2561.method_43470("ItemWeaver mobs can only be summoned in a server world."));
            return 0;
        }
        // Creation takes a block position derived from pos, so the entity is placed again below at
        // the exact coordinates.
        class_1297 entity = entityType.get().method_47821(serverWorld, class_2338.method_49638(pos), class_3730.field_16462);
        if (entity == null) {
            source.method_9213(class_2561.method_43470("Failed to summon " + contentId));
            return 0;
        }
        // The entity's own method_36454 and method_36455 values are passed back unchanged, so only
        // the position moves.
        entity.method_5808(pos.field_1352, pos.field_1351, pos.field_1350,
            entity.method_36454(), entity.method_36455());
        source.method_9226(() -> class_2561.method_43470("Summoned " + contentId), true);
        return 1;
    }

    private int runReload(class_2168 source) {
        // Reload is refused while any player is online; the message key says so.
        if (!source.method_9211().method_3760().method_14571().isEmpty()) {
            source.method_9213(class_2561.method_43471("commands.valreria_item.reload.players_online"));
            return 0;
        }
        try {
            ContentLoadResult result = reloadContent(source.method_9211());
            if (!result.applied()) {
                source.method_9213(class_2561.method_43471("commands.valreria_item.reload.fail"));
                return 0;
            }
            source.method_9226(
                () -> class_2561.method_43469("commands.valreria_item.reload.success",
                    result.items().size(), result.mobs().size(), result.drops().size()),
                true
            );
            // Content that applied with errors is still in effect, but the command reports 0 so
            // callers see it as not fully successful.
            if (result.hasErrors()) {
                source.method_9226(() -> class_2561.method_43470("Some files had errors. Check server log."), false);
            }
            return result.hasErrors() ? 0 : 1;
        } catch (Exception ex) {
            LOGGER.error("ItemWeaver reload failed", ex);
            source.method_9213(class_2561.method_43471("commands.valreria_item.reload.fail"));
            return 0;
        }
    }

    /**
     * Passes CustomContentManager.reload a callback that prepares the archive and recipe write and
     * returns commit, rollback and finish steps. The one-element arrays carry the prepared values
     * out of the lambda. Only when the result is applied does currentArchive change.
     */
    private ContentLoadResult reloadContent(MinecraftServer server) {
        var preparedArchive = new ValreriaContentArchive[1];
        var preparedRecipes = new RecipeDatapackGenerator.PreparedWrite[1];
        var result = CustomContentManager.reload(server, loaded -> {
            preparedArchive[0] = ValreriaContentArchive.create(ContentRepository.contentRoot(server),
                CustomContentManager.manifest().count(), CustomContentManager.requiresGeckoLib(),
                loaded.items().values(), loaded.mobs().values());
            preparedRecipes[0] = RecipeDatapackGenerator.prepare(server, loaded.items());
            class_3283 datapacks = server.method_3836();
            String generatedPackId = generatedDatapackId();
            // Captured before any commit so rollback can put the pack back the way it was.
            boolean wasEnabled = datapacks.method_29210().contains(generatedPackId);
            return new CustomContentManager.ReloadSideEffects() {
                private boolean datapackRefreshAttempted;

                @Override
                public void commit() throws Exception {
                    preparedRecipes[0].commit();
                    // Set before the refresh starts, so a refresh that throws partway still gets
                    // restored on rollback.
                    datapackRefreshAttempted = true;
                    refreshGeneratedDatapack(server, preparedRecipes[0].changed());
                }

                @Override
                public void rollback() throws Exception {
                    // Both rollback steps always run. The first failure is thrown, and a second
                    // one is attached to it as suppressed.
                    Exception failure = null;
                    try {
                        preparedRecipes[0].rollback();
                    } catch (Exception ex) {
                        failure = ex;
                    }
                    if (datapackRefreshAttempted) {
                        try {
                            restoreGeneratedDatapack(server, wasEnabled);
                        } catch (Exception ex) {
                            if (failure == null) {
                                failure = ex;
                            } else {
                                failure.addSuppressed(ex);
                            }
                        }
                    }
                    if (failure != null) {
                        throw failure;
                    }
                }

                @Override
                public void finish() {
                    preparedRecipes[0].finish();
                }
            };
        });
        if (!result.applied()) {
            LOGGER.error("ItemWeaver kept the previous runtime state because the requested content could not"
                + " be applied safely.");
            return result;
        }
        // An applied result must have run the callback; missing artifacts mean the manager applied
        // content without preparing server files.
        if (preparedArchive[0] == null || preparedRecipes[0] == null) {
            throw new IllegalStateException("ItemWeaver reload completed without prepared server artifacts");
        }
        currentArchive = preparedArchive[0];
        // Transfers in progress carry chunks of the old archive, so each of those connections gets
        // a refusal message.
        configTransfers.keySet().forEach(handler -> handler.method_52396(class_2561.method_43470(
            "ItemWeaver content changed during sync. Rejoin to download the latest cache.")));
        configTransfers.clear();
        // Clearing requested hashes makes any queueContentArchive call already waiting on the
        // server thread refuse its client.
        configRequestedHashes.clear();
        return result;
    }

    /**
     * Skips work only when recipes are unchanged and the pack is already in the enabled list.
     * Otherwise it calls method_14445, requires that method_29207 knows packId and throws if not,
     * enables the pack with method_49427, and blocks until the reload future is done.
     */
    private void refreshGeneratedDatapack(MinecraftServer server, boolean recipesChanged) {
        class_3283 manager = server.method_3836();
        String packId = generatedDatapackId();
        if (!recipesChanged && manager.method_29210().contains(packId)) {
            LOGGER.debug("Generated ItemWeaver recipes are unchanged; skipping datapack reload.");
            return;
        }
        manager.method_14445();
        if (!manager.method_29207(packId)) {
            throw new IllegalStateException(
                "Generated ItemWeaver datapack was written but not discovered as " + packId);
        }
        manager.method_49427(packId);
        // The reload's last stage runs on the server thread, so this thread runs its queued tasks
        // until the future completes, and join then only rethrows a failure.
        CompletableFuture<Void> reload = server.method_29439(manager.method_29210());
        server.method_18857(reload::isDone);
        reload.join();
    }

    /**
     * Re-enables the pack when it was enabled before the failed commit, and requires it to be
     * known again; otherwise calls method_49428 on it. Then it reloads and waits the same way as
     * the refresh.
     */
    private void restoreGeneratedDatapack(MinecraftServer server, boolean wasEnabled) {
        class_3283 manager = server.method_3836();
        String packId = generatedDatapackId();
        manager.method_14445();
        if (wasEnabled) {
            if (!manager.method_29207(packId)) {
                throw new IllegalStateException(
                    "Previous generated ItemWeaver datapack was not discovered during rollback as " + packId);
            }
            manager.method_49427(packId);
        } else {
            manager.method_49428(packId);
        }
        manager.method_14445();
        CompletableFuture<Void> reload = server.method_29439(manager.method_29210());
        // The server thread keeps running queued tasks until the future is done, as in the refresh
        // above.
        server.method_18857(reload::isDone);
        reload.join();
    }

    private static String generatedDatapackId() {
        return "file/valreria_item_generated";
    }

    /**
     * The client must be able to receive both S2C payload types, and a usable archive must exist.
     * A stale requested hash from an earlier phase of this connection is removed, so the client's
     * new request is accepted. The added task stays open until a valid ack completes it.
     */
    private void configureSync(class_8610 handler) {
        if (!ServerConfigurationNetworking.canSend(handler, ValreriaManifestPayload.ID)
            || !ServerConfigurationNetworking.canSend(handler, ValreriaCacheChunkPayload.ID)) {
            handler.method_52396(class_2561.method_43470("ItemWeaver is required on the client."));
            return;
        }
        ValreriaContentArchive archive = currentArchive;
        if (!ValreriaContentArchive.isValidHash(archive.hash()) || archive.byteSize() <= 0) {
            handler.method_52396(class_2561.method_43470("Custom content cache is unavailable on this server."));
            return;
        }
        configRequestedHashes.remove(handler);
        handler.addTask(new ValreriaSyncConfigurationTask(archive));
    }

    private void queueContentArchive(class_8610 handler, String hash) {
        ValreriaContentArchive archive = currentArchive;
        // The recorded hash is gone after a reload or cleanup, so a missing or different entry
        // means this request is out of date.
        if (!hash.equals(configRequestedHashes.get(handler))) {
            handler.method_52396(class_2561.method_43470(
                "ItemWeaver content changed during configuration. Rejoin to download the latest cache."));
            return;
        }
        if (!archive.hash().equals(hash) || archive.byteSize() <= 0) {
            handler.method_52396(class_2561.method_43470(
                "Custom content changed during configuration. Rejoin to download the latest cache."));
            return;
        }
        LOGGER.info("ItemWeaver: posílám obsah {} ({} kousků, {} bajtů)", hash,
            archive.chunkCount(), archive.byteSize());
        // The new transfer starts at chunk 0; a transfer already under this handler becomes
        // inactive because it is no longer the mapped value.
        configTransfers.put(handler, new ConfigTransfer(handler, archive));
        // Flushing right away sends the first chunks without waiting for the next pump period.
        flushTransfers();
    }

    private void startTransferPump(MinecraftServer server) {
        // Stopping any previous pump first leaves at most one pump per instance.
        stopTransferPump();
        pumpQueued.set(false);
        ScheduledExecutorService pump = Executors.newSingleThreadScheduledExecutor(runnable -> {
            Thread thread = new Thread(runnable, "ItemWeaver-sync");
            // A daemon thread does not keep the JVM alive if stopTransferPump is never reached.
            thread.setDaemon(true);
            return thread;
        });
        // Periodically hands pending transfers to the server thread, at most one queued flush at a time.
        pump.scheduleAtFixedRate(() -> {
            // Skips the period when nothing is pending or a flush is still queued, so a busy
            // server thread does not pile up flush tasks.
            if (configTransfers.isEmpty() || !pumpQueued.compareAndSet(false, true)) {
                return;
            }
            server.execute(() -> {
                // The flag is cleared before flushing so the next period can queue again even if
                // this flush throws.
                pumpQueued.set(false);
                try {
                    flushTransfers();
                } catch (Exception ex) {
                    LOGGER.error("ItemWeaver: posílání obsahu selhalo", ex);
                }
            });
        }, PUMP_PERIOD_MS, PUMP_PERIOD_MS, TimeUnit.MILLISECONDS);
        transferPump = pump;
    }

    private void stopTransferPump() {
        ScheduledExecutorService pump = transferPump;
        transferPump = null;
        // shutdownNow stops future periods; a flush already handed to the server thread still
        // runs.
        if (pump != null) pump.shutdownNow();
    }

    /**
     * Checks in order: the ack's hash must be the current archive's, the transfer must be finished
     * and removed from the map, and GeckoLib must be present when the archive needs it. Each
     * failure sends a refusal and clears both maps for the handler; only a full pass completes the
     * sync task.
     */
    private void handleConfigurationAck(class_8610 handler, ValreriaCacheAckPayload payload) {
        ValreriaContentArchive archive = currentArchive;
        if (!ValreriaContentArchive.isValidHash(payload.hash()) || !archive.hash().equals(payload.hash())) {
            handler.method_52396(class_2561.method_43470("Custom content sync acknowledged the wrong cache."));
            cleanupConfigurationConnection(handler);
            return;
        }
        if (configTransfers.containsKey(handler)) {
            handler.method_52396(class_2561.method_43470("Custom content sync was acknowledged before the download completed."));
            cleanupConfigurationConnection(handler);
            return;
        }
        if (archive.requiresGeckoLib() && !payload.geckoLibPresent()) {
            handler.method_52396(class_2561.method_43470(GECKOLIB_REQUIRED_MESSAGE));
            cleanupConfigurationConnection(handler);
            return;
        }
        configRequestedHashes.remove(handler);
        handler.completeTask(ValreriaSyncConfigurationTask.KEY);
    }

    private void cleanupConfigurationConnection(class_8610 handler) {
        configTransfers.remove(handler);
        configRequestedHashes.remove(handler);
    }

    /**
     * Worked example: three transfers and a cursor of 5 give start 2 and maxVisits 6, visiting
     * indices 2, 0, 1, 2, 0, 1 for up to 6 chunks; the cursor becomes (2 + 6) % 3 = 2. With ten
     * transfers, maxVisits is 20, but the loop stops once 16 chunks are sent.
     */
    private void flushTransfers() {
        if (configTransfers.isEmpty()) {
            transferCursor = 0;
            return;
        }
        // Round-robin over transfers, bounded by the global chunk budget per flush.
        List<ChunkTransfer> transfers = new ArrayList<>(configTransfers.values());
        int start = Math.floorMod(transferCursor, transfers.size());
        int visits = 0;
        int maxVisits = transfers.size() * MAX_CHUNKS_PER_TRANSFER_PER_TICK;
        int remainingChunks = GLOBAL_CHUNKS_PER_TICK;
        while (remainingChunks > 0 && visits < maxVisits) {
            ChunkTransfer transfer = transfers.get((start + visits) % transfers.size());
            visits++;
            if (!transfer.isActive()) {
                continue;
            }
            TransferStep step = transfer.sendOne();
            if (step.sentChunk()) remainingChunks--;
            if (step.complete()) transfer.remove();
        }
        // The next flush starts where this one stopped, so when the budget runs out the same
        // transfers are not always served first.
        transferCursor = (start + visits) % transfers.size();
    }

    private interface ChunkTransfer {
        boolean isActive();
        TransferStep sendOne();
        void remove();
    }

    /**
     * SENT_COMPLETE means the last chunk was just sent; COMPLETE means nothing was sent because
     * the transfer was aborted or already finished.
     */
    private enum TransferStep {
        SENT(true, false),
        SENT_COMPLETE(true, true),
        COMPLETE(false, true);

        private final boolean sentChunk;
        private final boolean complete;

        TransferStep(boolean sentChunk, boolean complete) {
            this.sentChunk = sentChunk;
            this.complete = complete;
        }

        private boolean sentChunk() {
            return sentChunk;
        }

        private boolean complete() {
            return complete;
        }
    }

    private final class ConfigTransfer implements ChunkTransfer {
        private final class_8610 handler;
        private final ValreriaContentArchive archive;
        /**
         * Index of the next chunk to send; it only grows, from 0 up to chunkCount.
         */
        private int nextIndex;

        private ConfigTransfer(class_8610 handler, ValreriaContentArchive archive) {
            this.handler = handler;
            this.archive = archive;
        }

        @Override
        public boolean isActive() {
            // Identity check: once this transfer is removed or replaced by a newer one for the
            // same handler, it stops sending.
            return configTransfers.get(handler) == this;
        }

        @Override
        public TransferStep sendOne() {
            // Aborts if a reload swapped the archive, so a client never receives chunks from two
            // archives.
            if (!currentArchive.hash().equals(archive.hash())) {
                handler.method_52396(class_2561.method_43470(
                    "ItemWeaver content changed during sync. Rejoin to download the latest cache."));
                return TransferStep.COMPLETE;
            }
            if (!ServerConfigurationNetworking.canSend(handler, ValreriaCacheChunkPayload.ID)) {
                handler.method_52396(class_2561.method_43470("ItemWeaver is required on the client."));
                return TransferStep.COMPLETE;
            }
            // An archive with zero chunks finishes without sending anything.
            if (nextIndex >= archive.chunkCount()) return TransferStep.COMPLETE;
            ServerConfigurationNetworking.send(handler, new ValreriaCacheChunkPayload(
                archive.hash(), nextIndex, archive.chunkCount(), archive.chunk(nextIndex)));
            nextIndex++;
            // For three chunks, the sends return SENT, SENT, SENT_COMPLETE, and the flush then
            // removes the transfer.
            return nextIndex >= archive.chunkCount()
                ? TransferStep.SENT_COMPLETE
                : TransferStep.SENT;
        }

        @Override
        public void remove() {
            // Removes only itself, so a replacement under the same handler is kept.
            if (configTransfers.get(handler) == this) {
                configTransfers.remove(handler);
            }
        }
    }

    /**
     * Adds configured extra drops after a block break in a server world, skipped when
     * player.method_68878() is true.
     */
    private void afterBlockBreak(
        class_1937 world,
        class_1657 player,
        class_2338 pos,
        class_2680 state,
        class_2586 blockEntity
    ) {
        if (!(world instanceof class_3218 serverWorld)) return;
        if (player.method_68878()) return;
        CustomContentManager.BlockDropBehavior behavior =
            CustomContentManager.blockDropBehavior(state.method_26204());
        if (behavior == null) return;

        Map<class_1792, Integer> drops = null;
        for (CustomContentManager.ResolvedDropRule rule : behavior.rules()) {
            // nextDouble(100.0) lies in [0, 100), so a rule with chance 25 fires a quarter of the
            // time, chance 100 or more always fires, and chance 0 or less never does.
            if (ThreadLocalRandom.current().nextDouble(100.0) >= rule.chance()) continue;
            if (drops == null) {
                drops = new LinkedHashMap<>();
            }
            // Amounts for the same item add up, and the LinkedHashMap keeps the order in which
            // items first appeared.
            drops.merge(rule.item(), rule.amount(), Integer::sum);
        }
        if (behavior.selfDrop() != null) {
            if (drops == null) {
                drops = new LinkedHashMap<>();
            }
            drops.merge(behavior.selfDrop(), 1, Integer::sum);
        }
        // A null map means no rule fired and there is no self drop, so nothing is spawned.
        if (drops == null) return;

        // Per break, at most 256 items and 32 entities. Example: one entry of 300 items whose
        // stack max is 64 is clamped to 256, which drop spawns as four stacks; the item budget
        // reaches 0 and the loop ends.
        int remainingDropBudget = MAX_DROP_ITEMS_PER_BREAK;
        int remainingEntityBudget = MAX_DROP_ENTITIES_PER_BREAK;
        for (Map.Entry<class_1792, Integer> entry : drops.entrySet()) {
            int amount = Math.min(entry.getValue(), remainingDropBudget);
            int spawnedEntities = drop(serverWorld, pos, entry.getKey(), amount, remainingEntityBudget);
            // The full clamped amount is charged even if drop stopped early at the entity cap.
            remainingDropBudget -= amount;
            remainingEntityBudget -= spawnedEntities;
            if (remainingDropBudget == 0 || remainingEntityBudget == 0) {
                return;
            }
        }
    }

    /**
     * Splits amount into stacks no larger than the item's stack size (at least 1), each spawned at
     * the block centre, and returns how many entities were made. Example: amount 100 with stack
     * size 64 gives stacks of 64 and 36 and returns 2; a negative amount spawns nothing.
     */
    private static int drop(class_3218 world, class_2338 pos, class_1792 item, int amount, int maxEntities) {
        int remaining = Math.max(0, amount);
        int maxStackSize = Math.max(1, new class_1799(item).method_7914());
        int spawned = 0;
        while (remaining > 0 && spawned < maxEntities) {
            int stackSize = Math.min(remaining, maxStackSize);
            var entity = new class_1542(world,
                pos.method_10263() + 0.5,
                pos.method_10264() + 0.5,
                pos.method_10260() + 0.5,
                new class_1799(item, stackSize));
            entity.method_6988();
            world.method_8649(entity);
            remaining -= stackSize;
            spawned++;
        }
        return spawned;
    }
}
