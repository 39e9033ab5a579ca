/*
 * Bundles several unrelated callbacks behind one class whose four Object fields are cast
 * differently by each method. complete() hands the first signed-in user to a pending task and
 * passes any later user to a scheduler. apply() either turns a library item lookup into a result
 * or starts opening a camera capture session. That second path builds a kind-3 adapter whose
 * attachCompleter() acquires capture steps and calls createCaptureSession. selectSizes() marks
 * video tracks against a viewport-derived pixel limit, and get() persists a local change batch
 * with its base changes, index rows and overlays to SQLite, then returns the computed views.
 */
package app.sync;

import app.auth.AuthUser;
import app.base.CompatBase;
import app.camera.CaptureSessionImpl;
import app.camera.OpenerRegistry;
import app.cameracompat.CameraAccessFailure;
import app.cameracompat.DeviceCompatImpl;
import app.camerafutures.FailedFuture;
import app.camerasession.SessionParams;
import app.capture.CaptureException;
import app.capture.CaptureStep;
import app.dispatch4.Assertions;
import app.compat.CompatWrapper;
import app.executors.ExecutorProvider;
import app.livedata.Preconditions;
import app.local.DocumentEntry;
import app.local.IndexTracker;
import app.local.LocalEncoder;
import app.local.LocalWriter;
import app.local.SqlDatabase;
import app.local.WriteResult;
import app.core2.Format;
import app.core2.MediaTrackGroup;
import app.model.DocKey;
import app.model.FieldPointer;
import app.model.FieldValues;
import app.model.StoredDocument;
import app.mutation.Change;
import app.mutation.ChangeBatch;
import app.mutation.ChangeCondition;
import app.mutation.ChangedFields;
import app.mutation.FieldChange;
import app.mutation.PatchChange;
import app.paths.PathEncoding;
import app.queue.ChangeQueue;
import app.remote.ProtoEncoder;
import app.results.FutureFactory;
import app.runner.DispatchTask;
import app.scheduling.CompletionListener;
import app.scheduling.Scheduler;
import app.session.ControllerInfo;
import app.session.LibraryParams;
import app.session.LibraryResult;
import app.session.MediaLibrarySession;
import app.session.SessionState;
import app.store.DocumentStore;
import app.time.LocalTimestamp;
import app.trackselection.SelectionParameters;
import app.trackselection.SizeSelector;
import app.trackselection.VideoTrackInfo;
import app.verify.StateChecks;

import android.database.sqlite.SQLiteStatement;
import android.graphics.Point;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.params.SessionConfiguration;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.core.util.Supplier;
import androidx.media3.common.MediaItem;
import androidx.media3.common.util.Util;

import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.AsyncFunction;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.firebase.firestore.proto.WriteBatch;
import com.google.firestore.v1.Value;
import com.google.firestore.v1.Write;
import com.google.protobuf.L1_2;
import com.google.protobuf.Timestamp;
import com.google.protobuf.X0_2;

import firestore.core.SnapshotVersion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Adapts captured arguments to several callback interfaces; {@code kind} selects the behaviour of {@link #apply}.
 */
public final class CallbackAdapter implements CompletionListener, AsyncFunction, CallbackToFutureAdapter.Resolver<Object>, Supplier, SizeSelector {
    /**
     * Only apply() reads this value: 2 selects the library-item branch and any other value selects
     * the capture-session branch. The other interface methods ignore it, so the caller must fill
     * the four fields with the types that the method it will call expects.
     */
    public final int kind;
    /**
     * The field names fit only some uses; complete(), apply(), selectSizes(), attachCompleter() and
     * get() each cast these fields to different types.
     */
    public final Object owner, session, request, extra;

    /**
     * Stores the arguments without checks, so a wrong type only shows up as a ClassCastException
     * when a method casts the field.
     */
    public CallbackAdapter(int kind, Object owner, Object session, Object request, Object extra) {
        this.kind = kind;
        this.owner = owner;
        this.session = session;
        this.request = request;
        this.extra = extra;
    }

    /**
     * Expects a FirestoreClient, an AtomicBoolean that starts false, a TaskCompletionSource and a
     * Scheduler, in field order.
     */
    public void complete(AuthUser user) {
        FirestoreClient client = (FirestoreClient) this.owner;
        AtomicBoolean atomicBoolean = (AtomicBoolean) this.session;
        TaskCompletionSource taskCompletionSource = (TaskCompletionSource) this.request;
        Scheduler scheduler = (Scheduler) this.extra;
        // The first user fulfils the pending task; later changes are queued
        if (atomicBoolean.compareAndSet(false, true)) {
            // setResult on a task that is already complete would throw, so this check fails with a
            // clearer message if something else completed the task.
            Preconditions.checkState(!taskCompletionSource.getTask().isComplete(), "Already fulfilled first user task");
            taskCompletionSource.setResult(user);
            return;
        }
        // Users after the first never touch the task again; each one is wrapped with the client in
        // a task for the scheduler.
        scheduler.enqueue(new app.dispatch3.DispatchRunnable(13, client, user));
    }

    @Override
    public ListenableFuture apply(Object obj) {
        // Case 2 expects a ControllerInfo, a MediaLibrarySession, a non-empty String and
        // LibraryParams, and obj must be a LibraryResult.
        switch (this.kind) {
            case 2:
                ControllerInfo controllerInfo = (ControllerInfo) this.owner;
                MediaLibrarySession mediaLibrarySession = (MediaLibrarySession) this.session;
                String str = (String) this.request;
                LibraryParams libraryParams = (LibraryParams) this.extra;
                LibraryResult libraryResult = (LibraryResult) obj;
                int i = 0;
                // obj is reused here to hold the result's value, and this path is taken only when
                // the code is 0 and that value is non-null.
                if (libraryResult.resultCode == 0 && (obj = libraryResult.value) != null) {
                    // isBrowsable is a nullable Boolean, and null counts the same as false.
                    Boolean bool = ((MediaItem) obj).mediaMetadata.isBrowsable;
                    if (bool != null && bool.booleanValue()) {
                        // A controller whose version is 0 gets the success result below without
                        // anything being posted to the session.
                        if (controllerInfo.version != 0) {
                            mediaLibrarySession.getClass();
                            // checkArgument rejects a null or empty string before the session work
                            // is posted with it.
                            Assertions.checkArgument(!TextUtils.isEmpty(str));
                            SessionState sessionState = mediaLibrarySession.impl;
                            sessionState.getClass();
                            sessionState.postOrRun(new DispatchTask(19, sessionState, controllerInfo, str, libraryParams));
                        }
                        // The success result uses code 0, the current elapsedRealtime and no
                        // value.
                        return FutureFactory.immediate(new LibraryResult(i, SystemClock.elapsedRealtime(), null, null, null, 1));
                    }
                }
                // Every case not returned above ends here: a non-zero code passes through
                // unchanged, and a 0 code (no value, or not browsable) becomes -3. For example,
                // code 0 with a non-browsable item gives ofError(-3), while code -2 gives
                // ofError(-2).
                int i2 = libraryResult.resultCode;
                if (i2 == 0) {
                    i2 = -3;
                }
                return FutureFactory.immediate(LibraryResult.ofError(i2));
            default:
                // The default branch expects a CaptureSessionImpl, a CameraDevice, SessionParams
                // and the list of capture steps.
                CaptureSessionImpl captureSessionImpl = (CaptureSessionImpl) this.owner;
                CameraDevice cameraDevice = (CameraDevice) this.session;
                SessionParams sessionParams = (SessionParams) this.request;
                List list = (List) this.extra;
                List list2 = (List) obj;
                // When the quirk flag is set, each session returned by the registry snapshot is
                // force-closed before this one starts opening.
                if (captureSessionImpl.forceCloseQuirk.enabled) {
                    Iterator it = captureSessionImpl.openerRegistry.snapshot().iterator();
                    while (it.hasNext()) {
                        ((CaptureSessionImpl) it.next()).forceClose();
                    }
                }
                captureSessionImpl.log("start openCaptureSession");
                Object obj2 = captureSessionImpl.lock;
                // Holding the session lock keeps the disabled check, the registration and the
                // storing of openFuture together as one step with respect to other holders of that
                // lock.
                synchronized (obj2) {
                    if (captureSessionImpl.openerDisabled) {
                        // A disabled opener returns an already-failed future instead of throwing,
                        // so callers see the cancellation through the future.
                        return new FailedFuture(new CancellationException("Opener is disabled"), 1);
                    }
                    OpenerRegistry openerRegistry = captureSessionImpl.openerRegistry;
                    // The registry lock is taken while the session lock is held, so these locks
                    // are nested in this order.
                    synchronized (openerRegistry.lock) {
                        ((LinkedHashSet) openerRegistry.creatingSessions).add(captureSessionImpl);
                    }
                    CompatWrapper compatWrapper = new CompatWrapper(cameraDevice);
                    // Kind 3 builds the adapter whose attachCompleter() reads the steps list, device
                    // wrapper and params in that order.
                    captureSessionImpl.openFuture = CallbackToFutureAdapter.getFuture(new CallbackAdapter(3, captureSessionImpl, list, compatWrapper, sessionParams));
                    // A kind-20 callback on this session is attached to openFuture and runs on the
                    // shared callback executor.
                    Futures.addCallback(captureSessionImpl.openFuture, new CompatWrapper(captureSessionImpl, 20), ExecutorProvider.callbackExecutor());
                    // Under Guava's wrapper, cancelling the returned future does not cancel
                    // openFuture itself.
                    return Futures.nonCancellationPropagating(captureSessionImpl.openFuture);
                }
        }
    }

    @Override
    public ImmutableList selectSizes(int rendererIndex, MediaTrackGroup group, int[] supportedTrackFormatSupport) {
        // The String is passed into every VideoTrackInfo, and the int array is indexed by
        // renderer. A non-null Point overrides the viewport size held in the parameters.
        SelectionParameters parameters = (SelectionParameters) this.owner;
        String str = (String) this.session;
        int[] maxSizesAccordingToConstraints = (int[]) this.request;
        Point maxSizeDefinedByConstraints = (Point) this.extra;
        // This per-renderer value is not used in the size search and is only handed on to each
        // VideoTrackInfo.
        int i = maxSizesAccordingToConstraints[rendererIndex];
        int viewportWidth;
        if (maxSizeDefinedByConstraints != null) {
            viewportWidth = maxSizeDefinedByConstraints.x;
        } else {
            viewportWidth = parameters.viewportWidth;
        }
        int viewportHeight;
        if (maxSizeDefinedByConstraints != null) {
            viewportHeight = maxSizeDefinedByConstraints.y;
        } else {
            viewportHeight = parameters.viewportHeight;
        }
        boolean z = parameters.orientationMayChange;
        // Smallest pixel count among formats that still fill at least 98% of the viewport
        int i9;
        // If either viewport side is Integer.MAX_VALUE, the search is skipped and i9 stays at
        // Integer.MAX_VALUE, so every track counts as within size.
        if (viewportWidth != Integer.MAX_VALUE && viewportHeight != Integer.MAX_VALUE) {
            i9 = Integer.MAX_VALUE;
            for (int i16 = 0; i16 < group.length; i16++) {
                Format format = group.formats[i16];
                int i17 = format.width;
                int i18 = format.height;
                // Formats with a zero or negative width or height are left out of the search.
                if (i17 > 0 && i18 > 0) {
                    int targetHeight;
                    int targetWidth;
                    // Swap the viewport axes when the format is oriented differently and rotation is allowed
                    if (z && (i17 > i18) != (viewportWidth > viewportHeight)) {
                        targetHeight = viewportWidth;
                        targetWidth = viewportHeight;
                    } else {
                        targetWidth = viewportWidth;
                        targetHeight = viewportHeight;
                    }
                    // Cross-multiplying width and height decides which target side binds, and
                    // point becomes the largest size with the format's aspect ratio that fits the
                    // target, rounded up. For example, a 1920x1080 format against 1280x720 gives
                    // 1382400 on both sides and point (1280, 720). The 98% thresholds are then
                    // 1254 and 705, both met, so the limit becomes 2073600 if smaller.
                    int scaledByHeight = i17 * targetHeight;
                    int scaledByWidth = i18 * targetWidth;
                    Point point = scaledByHeight >= scaledByWidth ? new Point(targetWidth, Util.ceilDivide(scaledByWidth, i17)) : new Point(Util.ceilDivide(scaledByHeight, i18), targetHeight);
                    // i22 is the format's own pixel count, and the smallest count that meets both
                    // thresholds is kept as i9.
                    int i22 = format.width * i18;
                    if (format.width >= ((int) (point.x * 0.98f)) && i18 >= ((int) (point.y * 0.98f)) && i22 < i9) {
                        i9 = i22;
                    }
                }
            }
        } else {
            i9 = Integer.MAX_VALUE;
        }
        ImmutableList.Builder builderN = ImmutableList.builder();
        for (int i23 = 0; i23 < group.length; i23++) {
            Format format2 = group.formats[i23];
            int i25 = format2.width;
            int i26;
            int i27;
            // A width or height of -1 marks a dimension as unknown, and such a format gets a pixel
            // count of -1.
            if (i25 != -1 && (i26 = format2.height) != -1) {
                i27 = i25 * i26;
            } else {
                i27 = -1;
            }
            // With a limit of 2073600, 1280x720 (921600) is within size and 3840x2160 is not. A
            // format of unknown size counts as within size only when no limit was found.
            boolean withinMaxSize = i9 == Integer.MAX_VALUE || i27 != -1 && i27 <= i9;
            // supportedTrackFormatSupport is indexed by track index and must hold at least
            // group.length entries.
            builderN.add(new VideoTrackInfo(rendererIndex, group, i23, parameters, supportedTrackFormatSupport[i23], str, i, withinMaxSize));
        }
        return builderN.build();
    }

    @Override
    public Object attachCompleter(CallbackToFutureAdapter.Completer<Object> completer) throws CaptureException, CameraAccessFailure {
        // Reads the fields in the order the kind-3 constructor call in apply() filled them. All of
        // the work runs under the session lock that apply() also uses.
        CaptureSessionImpl captureSessionImpl = (CaptureSessionImpl) this.owner;
        List list = (List) this.session;
        CompatWrapper compatWrapper = (CompatWrapper) this.request;
        SessionParams sessionParams = (SessionParams) this.extra;
        synchronized (captureSessionImpl.lock) {
            List heldSteps = captureSessionImpl.heldSteps;
            // Steps still held from an earlier open are released and cleared first, so if
            // acquiring fails below, heldSteps stays null.
            if (heldSteps != null) {
                Iterator it = heldSteps.iterator();
                while (it.hasNext()) {
                    ((CaptureStep) it.next()).release();
                }
                captureSessionImpl.heldSteps = null;
            }
            if (!list.isEmpty()) {
                int i = 0;
                // i advances only after a successful acquire, so a failure at index i leaves
                // exactly steps 0 to i-1 held. For example, a failure on the third step releases
                // the second and then the first, and never the third itself.
                while (i < list.size()) {
                    try {
                        ((CaptureStep) list.get(i)).acquire();
                        i++;
                    } catch (CaptureException e2) {
                        // Undo the steps already acquired before failing
                        for (int i2 = i - 1; i2 >= 0; i2--) {
                            ((CaptureStep) list.get(i2)).release();
                        }
                        throw e2;
                    }
                }
            }
            // The list is recorded as held only after every step has been acquired.
            captureSessionImpl.heldSteps = list;
            // The completer can be set only once per session, so a second open of the same session
            // fails this check before touching the device.
            StateChecks.check("The openCaptureSessionCompleter can only set once!", captureSessionImpl.openCompleter == null);
            captureSessionImpl.openCompleter = completer;
            // The getClass() calls act as null checks that throw NullPointerException before the
            // device is used.
            CompatBase compatBase = (DeviceCompatImpl) compatWrapper.impl;
            compatBase.getClass();
            SessionConfiguration sessionConfiguration = sessionParams.impl.sessionConfiguration;
            sessionConfiguration.getClass();
            try {
                ((CameraDevice) compatBase.device).createCaptureSession(sessionConfiguration);
                // The outcome of opening arrives through the callbacks in the session
                // configuration. The returned string only labels the future.
                return "openCaptureSession[session=" + captureSessionImpl + "]";
            } catch (CameraAccessException e3) {
                // An exception thrown from attachCompleter makes CallbackToFutureAdapter fail the
                // future, so the access error reaches openFuture's listeners.
                throw new CameraAccessFailure(e3);
            }
        }
    }

    @Override
    public Object get() {
        // Expects a LocalWriter, the set of keys written, the list of Changes and the local write
        // time. Every change key must be in that set, because the mapN lookups below are
        // dereferenced without a null check.
        LocalWriter localWriter = (LocalWriter) this.owner;
        HashSet hashSet = (HashSet) this.session;
        List list = (List) this.request;
        LocalTimestamp localTimestamp = (LocalTimestamp) this.extra;
        // Loads the remote documents for all keys and records the ones that are not valid; these
        // later lose their mask before the overlay is calculated.
        HashMap mapZ = localWriter.remoteDocuments.getAll(hashSet);
        HashSet hashSet2 = new HashSet();
        Iterator it = mapZ.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            if (!((StoredDocument) entry.getValue()).isValid()) {
                hashSet2.add((DocKey) entry.getKey());
            }
        }
        DocumentStore documentStore = localWriter.localDocuments;
        documentStore.getClass();
        HashMap mapL = new HashMap();
        // Overlays are loaded for the same keys into mapL, and computeViews combines them with the
        // remote documents into mapN, the per-key views used below.
        documentStore.loadOverlays(mapL, mapZ.keySet());
        HashMap mapN = documentStore.computeViews(mapZ, mapL, new HashSet());
        // Base changes keep the current values of transformed fields
        ArrayList arrayList = new ArrayList();
        for (Change change : (List<Change>) list) {
            StoredDocument document = ((DocumentEntry) mapN.get(change.key)).document;
            FieldValues fieldValues = null;
            for (FieldChange fieldChange : (List<FieldChange>) change.fieldTransforms) {
                FieldPointer fieldPointer = fieldChange.fieldPath;
                Value valueE = document.data.get(fieldPointer);
                // A transform whose computeBase gives null adds nothing, and a change with no
                // non-null base value produces no PatchChange.
                Value value = fieldChange.operation.computeBase(valueE);
                if (value != null) {
                    if (fieldValues == null) {
                        fieldValues = new FieldValues();
                    }
                    fieldValues.set(fieldChange.fieldPath, value);
                }
            }
            if (fieldValues != null) {
                // The field mask is derived from the collected values themselves, so the patch
                // touches only the transformed fields.
                arrayList.add(new PatchChange(change.key, fieldValues, FieldValues.extractFieldMask(fieldValues.build().getMapValue()), new ChangeCondition(null, Boolean.TRUE)));
            }
        }
        ChangeQueue changeQueue = localWriter.changeQueue;
        // Takes the next id and advances the counter, so the following batch gets batchId + 1.
        int batchId = changeQueue.nextBatchId;
        changeQueue.nextBatchId = batchId + 1;
        ChangeBatch batch = new ChangeBatch(batchId, localTimestamp, arrayList, list);
        LocalEncoder localEncoder = (LocalEncoder) changeQueue.encoder;
        localEncoder.getClass();
        X0_2 builder = WriteBatch.newBuilder();
        builder.d();
        ((WriteBatch) builder.b).setBatchId(batch.batchId);
        ProtoEncoder serializer = localEncoder.serializer;
        Timestamp timestamp = ProtoEncoder.toTimestamp(batch.localWriteTime);
        builder.d();
        ((WriteBatch) builder.b).setLocalWriteTime(timestamp);
        // Base writes are added before the user writes, each encoded by the same serializer, and
        // builder.d() precedes every change to builder.b.
        for (Change change : (ArrayList<Change>) batch.baseChanges) {
            Write write = serializer.encode(change);
            builder.d();
            ((WriteBatch) builder.b).addBaseWrites(write);
        }
        for (Change change : (List<Change>) batch.changes) {
            Write write = serializer.encode(change);
            builder.d();
            ((WriteBatch) builder.b).addWrites(write);
        }
        Object[] os = new Object[3];
        // The finished message is stored as bytes in the mutations row together with the uid and
        // the batch id.
        L1_2 message = (WriteBatch) builder.b();
        SqlDatabase sqlDatabase = (SqlDatabase) changeQueue.db;
        String uid = (String) (os[0] = (String) changeQueue.uid);
        os[1] = batchId;
        os[2] = message.toByteArray();
        sqlDatabase.execute("INSERT INTO mutations (uid, batch_id, mutations) VALUES (?, ?, ?)", os);
        HashSet hashSet3 = new HashSet();
        // One compiled statement is reused for every key, and its bindings are cleared before each
        // new bind.
        SQLiteStatement statement = sqlDatabase.database.compileStatement("INSERT INTO document_mutations (uid, path, batch_id) VALUES (?, ?, ?)");
        for (Change change : (List<Change>) list) {
            DocKey key = change.key;
            // A key that appears in several changes gets a single document_mutations row and a
            // single index record. For example, two changes to one document write one row.
            if (!hashSet3.add(key)) {
                continue;
            }
            Object[] os1 = {uid, PathEncoding.encode(key.path), batchId};
            statement.clearBindings();
            SqlDatabase.bind(statement, os1);
            statement.executeUpdateDelete();
            ((IndexTracker) changeQueue.indexTracker).record(key.collectionPath());
        }
        HashMap map3 = new HashMap();
        // For each key the batch touches, the batch is applied to that key's view, and the
        // returned mask, taken from the view's previous mask, drives the overlay.
        for (DocKey key : (HashSet<DocKey>) batch.keys()) {
            StoredDocument document = ((DocumentEntry) mapN.get(key)).document;
            ChangedFields mask = batch.applyToLocalView(document, ((DocumentEntry) mapN.get(key)).mask);
            // For documents that were invalid remotely, the mask is dropped before the overlay is
            // calculated.
            if (hashSet2.contains(key)) {
                mask = null;
            }
            Change overlay = Change.calculateOverlay(document, mask);
            // A null overlay means nothing is saved for that key.
            if (overlay != null) {
                map3.put(key, overlay);
            }
            // Documents still invalid after the batch is applied are given SnapshotVersion.MIN.
            if (!document.isValid()) {
                document.setVersion(SnapshotVersion.Companion.getMIN());
            }
        }
        DocumentStore overlays = localWriter.overlays;
        int savedBatchId = batch.batchId;
        // Overlays are saved under the new batch id, and the result pairs that id with the views
        // in mapN.
        overlays.saveOverlays(savedBatchId, map3);
        return WriteResult.of(savedBatchId, mapN);
    }
}
