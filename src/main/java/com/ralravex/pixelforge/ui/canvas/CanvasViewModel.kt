/*
 * Holds the editing state of a pixel-art canvas (grid size, layers, active layer, tool, color and
 * palette) and exposes each piece as read-only LiveData for the UI to observe. Layer edits happen
 * in place on Layer objects. Callers are expected to call pushUndoState before an edit. Undo and
 * redo then swap deep-copied layer lists between two stacks. Saving, loading, exporting and
 * sharing run in viewModelScope through the app's repository and report back through nullable
 * event LiveData that the UI resets with the clear methods.
 */
package com.ralravex.pixelforge.ui.canvas

import android.app.Application
import android.graphics.Bitmap
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.ralravex.pixelforge.PixelForgeApp
import com.ralravex.pixelforge.model.Layer
import com.ralravex.pixelforge.model.Palette
import com.ralravex.pixelforge.model.Tool
import java.io.File
import kotlin.collections.ArrayDeque
import kotlinx.coroutines.launch

class CanvasViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * The cast requires the running Application to be PixelForgeApp; any other Application class
     * fails with ClassCastException when the view model is created.
     */
    private val repository = (application as PixelForgeApp).repository

    // ── Canvas state ──────────────────────────────────────────
    private val _gridSize = MutableLiveData(16)
    val gridSize: LiveData<Int> = _gridSize

    private val _layers = MutableLiveData<List<Layer>>()
    val layers: LiveData<List<Layer>> = _layers

    /**
     * Index 1 is the "Main" layer built by initCanvas, so drawing starts on the middle layer.
     */
    private val _activeLayerIndex = MutableLiveData(1)
    val activeLayerIndex: LiveData<Int> = _activeLayerIndex

    private val _currentTool = MutableLiveData(Tool.PENCIL)
    val currentTool: LiveData<Tool> = _currentTool

    private val _currentColor = MutableLiveData(0xFFFF2D78.toInt())
    val currentColor: LiveData<Int> = _currentColor

    private val _currentPalette = MutableLiveData(Palette.DEFAULT)
    val currentPalette: LiveData<Palette> = _currentPalette

    // ── Undo/Redo ─────────────────────────────────────────────
    private val undoStack = ArrayDeque<List<Layer>>()
    private val redoStack = ArrayDeque<List<Layer>>()
    /**
     * Only pushUndoState enforces this cap; redo appends to undoStack without trimming it.
     */
    private val maxHistorySize = 50

    private val _canUndo = MutableLiveData(false)
    val canUndo: LiveData<Boolean> = _canUndo

    private val _canRedo = MutableLiveData(false)
    val canRedo: LiveData<Boolean> = _canRedo

    // ── Events ────────────────────────────────────────────────
    private val _saveEvent = MutableLiveData<SaveResult?>()
    val saveEvent: LiveData<SaveResult?> = _saveEvent

    private val _exportEvent = MutableLiveData<File?>()
    val exportEvent: LiveData<File?> = _exportEvent

    private val _shareEvent = MutableLiveData<Bitmap?>()
    val shareEvent: LiveData<Bitmap?> = _shareEvent

    /**
     * Passed to repository.saveArtwork on each save and replaced by the id it returns, so later
     * saves of the same canvas pass that returned id.
     */
    private var currentArtworkId: Long = 0
    private var currentArtworkName: String = ""

    sealed class SaveResult {
        data class Success(val id: Long, val name: String) : SaveResult()
        data class Error(val message: String) : SaveResult()
    }

    init {
        // _gridSize starts at 16, so the fallback only mirrors that initial value.
        initCanvas(_gridSize.value ?: 16)
    }

    // ── Canvas Initialization ─────────────────────────────────
    fun initCanvas(size: Int) {
        // Resets everything to a blank three-layer canvas: it discards undo/redo history and
        // forgets the saved artwork id and name, so the next save starts again from id 0.
        _gridSize.value = size
        val newLayers = listOf(
            Layer("Background", size),
            Layer("Main", size),
            Layer("Foreground", size)
        )
        _layers.value = newLayers
        _activeLayerIndex.value = 1
        undoStack.clear()
        redoStack.clear()
        _canUndo.value = false
        _canRedo.value = false
        currentArtworkId = 0
        currentArtworkName = ""
    }

    fun setGridSize(size: Int) {
        // A call with the current size keeps the drawing and its history. Any other size wipes
        // both through initCanvas.
        if (size != _gridSize.value) {
            initCanvas(size)
        }
    }

    // ── Layer Operations ──────────────────────────────────────
    fun setActiveLayer(index: Int) {
        val layers = _layers.value ?: return
        // Out-of-range indexes are clamped rather than rejected: with 3 layers, 5 becomes 2 and -1
        // becomes 0.
        _activeLayerIndex.value = index.coerceIn(0, layers.size - 1)
    }

    fun toggleLayerVisibility(index: Int) {
        val layers = _layers.value ?: return
        if (index in layers.indices) {
            // Flips the flag on the shared Layer object without taking an undo snapshot.
            // Reassigning the same list is what makes observers redraw.
            layers[index].visible = !layers[index].visible
            _layers.value = layers
        }
    }

    // ── Tool / Color ──────────────────────────────────────────
    fun setTool(tool: Tool) {
        _currentTool.value = tool
    }

    fun setColor(color: Int) {
        _currentColor.value = color
    }

    fun setPalette(palette: Palette) {
        _currentPalette.value = palette
    }

    // ── Undo / Redo ───────────────────────────────────────────
    fun pushUndoState() {
        val currentLayers = _layers.value ?: return
        // Deep copies are needed because edits mutate Layer objects in place; storing the live
        // list would let later strokes change the snapshot.
        val snapshot = currentLayers.map { it.deepCopy() }
        undoStack.addLast(snapshot)
        if (undoStack.size > maxHistorySize) {
            // On the 51st push the oldest snapshot is dropped, keeping at most 50.
            undoStack.removeFirst()
        }
        // Any new edit invalidates the redo branch.
        redoStack.clear()
        _canUndo.value = undoStack.isNotEmpty()
        _canRedo.value = false
    }

    fun undo() {
        if (undoStack.isEmpty()) return
        val currentLayers = _layers.value ?: return
        // The current state is copied onto redo before restoring. The restored list is installed
        // as-is, so its layers become the live objects that later edits mutate.
        redoStack.addLast(currentLayers.map { it.deepCopy() })
        val previousState = undoStack.removeLast()
        _layers.value = previousState
        _canUndo.value = undoStack.isNotEmpty()
        _canRedo.value = redoStack.isNotEmpty()
    }

    fun redo() {
        if (redoStack.isEmpty()) return
        val currentLayers = _layers.value ?: return
        // Mirrors undo: the current state is copied back onto the undo stack before the redo state
        // is installed.
        undoStack.addLast(currentLayers.map { it.deepCopy() })
        val nextState = redoStack.removeLast()
        _layers.value = nextState
        _canUndo.value = undoStack.isNotEmpty()
        _canRedo.value = redoStack.isNotEmpty()
    }

    fun clearCanvas() {
        // The snapshot is taken before clearing so the clear itself can be undone.
        pushUndoState()
        _layers.value?.forEach { it.clear() }
        // Reassigning the same list notifies observers after the in-place clear.
        _layers.value = _layers.value
    }

    // ── Save / Load ───────────────────────────────────────────
    fun saveArtwork(name: String) {
        val layers = _layers.value ?: return
        val size = _gridSize.value ?: return

        // The layer list is read before launching, and the repository receives the live Layer
        // objects rather than copies.
        viewModelScope.launch {
            try {
                val id = repository.saveArtwork(name, size, layers, currentArtworkId)
                currentArtworkId = id
                currentArtworkName = name
                _saveEvent.value = SaveResult.Success(id, name)
            } catch (e: Exception) {
                _saveEvent.value = SaveResult.Error(e.message ?: "Save failed")
            }
        }
    }

    fun loadArtwork(artworkId: Long) {
        viewModelScope.launch {
            // A null result leaves the canvas untouched and emits no event.
            val result = repository.loadArtwork(artworkId) ?: return@launch
            val (art, loadedLayers) = result
            _gridSize.value = art.gridSize
            _layers.value = loadedLayers
            // Selects index 1 whatever number of layers was loaded.
            _activeLayerIndex.value = 1
            currentArtworkId = art.id
            currentArtworkName = art.name
            undoStack.clear()
            redoStack.clear()
            _canUndo.value = false
            _canRedo.value = false
        }
    }

    // ── Export / Share ─────────────────────────────────────────
    fun exportPng() {
        val layers = _layers.value ?: return
        val size = _gridSize.value ?: return
        // A canvas that was never saved or loaded has an empty name, so exports use this fallback
        // file name.
        val name = if (currentArtworkName.isEmpty()) "pixelforge_art" else currentArtworkName

        viewModelScope.launch {
            try {
                val file = repository.exportAsPng(name, layers, size, 8)
                _exportEvent.value = file
            } catch (e: Exception) {
                _exportEvent.value = null
                // Export failures are reported on saveEvent, so the save observer also receives
                // them.
                _saveEvent.value = SaveResult.Error(e.message ?: "Export failed")
            }
        }
    }

    fun prepareShare() {
        val layers = _layers.value ?: return
        val size = _gridSize.value ?: return

        viewModelScope.launch {
            try {
                val bitmap = repository.getShareBitmap(layers, size, 8)
                _shareEvent.value = bitmap
            } catch (e: Exception) {
                _shareEvent.value = null
                // Share failures are also routed through saveEvent.
                _saveEvent.value = SaveResult.Error(e.message ?: "Share failed")
            }
        }
    }

    /**
     * Each event stays set until cleared. Clearing emits null, which observers must treat as "no
     * event".
     */
    fun clearSaveEvent() { _saveEvent.value = null }
    fun clearExportEvent() { _exportEvent.value = null }
    fun clearShareEvent() { _shareEvent.value = null }

    fun notifyLayersChanged() {
        // Re-emits the current list so observers redraw after code outside this class has changed
        // Layer contents in place.
        _layers.value = _layers.value
    }
}
