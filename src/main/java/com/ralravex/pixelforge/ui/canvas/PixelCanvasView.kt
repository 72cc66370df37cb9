/*
 * Draws a square pixel grid over a checkerboard, paints each visible layer's cells on top, and
 * turns touches into edits on the active layer. The setters store state and call invalidate;
 * recalculateLayout, run again from onSizeChanged, sets the cell size and centering offsets that
 * drawing and touch mapping both use. A touch is mapped to a cell and routed by the current tool.
 * Moves that skip cells are filled in with a Bresenham line, and FILL runs a breadth-first flood
 * fill. Callbacks report drawn pixels, taps and the end of each stroke.
 */
package com.ralravex.pixelforge.ui.canvas

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.ralravex.pixelforge.model.Layer
import com.ralravex.pixelforge.model.Tool
import com.ralravex.pixelforge.util.ColorUtils
import kotlin.math.floor

class PixelCanvasView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    // -- State --
    private var gridSize = 16
    private var layers: List<Layer> = emptyList()
    /**
     * Starts at the second layer. setup clamps it to the last valid index, so a single layer gives
     * 0 and an empty list gives -1, which the index guards in drawPixel and floodFill reject.
     */
    private var activeLayerIndex = 1
    private var currentColor: Int = Color.WHITE
    private var currentTool: Tool = Tool.PENCIL
    private var showGrid = true

    // -- Layout --
    private var cellSize = 0f
    /**
     * Offsets that centre the square grid inside a non-square view; only the longer axis gets a
     * non-zero offset.
     */
    private var offsetX = 0f
    private var offsetY = 0f

    // -- Paints --
    private val pixelPaint = Paint().apply {
        isAntiAlias = false
        style = Paint.Style.FILL
    }

    private val gridPaint = Paint().apply {
        isAntiAlias = false
        style = Paint.Style.STROKE
        strokeWidth = 1f
        color = 0x33FFFFFF
    }

    private val backgroundPaint = Paint().apply {
        isAntiAlias = false
        style = Paint.Style.FILL
    }

    // Checkered background colors
    private val checkerLight = 0xFF2A2A3E.toInt()
    private val checkerDark = 0xFF1E1E2E.toInt()

    // -- Touch state --
    private var isDrawing = false
    /**
     * -1 means no cell has been handled yet in this stroke, so the next in-bounds move paints a
     * single cell instead of interpolating a line.
     */
    private var lastDrawnX = -1
    private var lastDrawnY = -1

    // -- Callbacks --
    var onPixelDrawn: ((x: Int, y: Int, color: Int) -> Unit)? = null
    /**
     * Fires once per stroke, on UP or CANCEL, and only when a DOWN started it.
     */
    var onStrokeComplete: (() -> Unit)? = null
    var onPixelTapped: ((x: Int, y: Int) -> Unit)? = null

    fun setup(gridSize: Int, layers: List<Layer>) {
        this.gridSize = gridSize
        this.layers = layers
        this.activeLayerIndex = 1.coerceAtMost(layers.size - 1)
        recalculateLayout()
        invalidate()
    }

    fun setGridSize(size: Int) {
        gridSize = size
        recalculateLayout()
        invalidate()
    }

    fun setLayers(layers: List<Layer>) {
        this.layers = layers
        // The active index is not re-clamped here; if the new list is shorter, the range checks in
        // the editing methods turn edits into no-ops.
        invalidate()
    }

    fun setActiveLayer(index: Int) {
        // coerceAtLeast(0) keeps the range valid for an empty list, where the result is 0 but
        // still fails the size check in drawPixel.
        activeLayerIndex = index.coerceIn(0, (layers.size - 1).coerceAtLeast(0))
        invalidate()
    }

    fun setCurrentColor(color: Int) {
        currentColor = color
    }

    fun setCurrentTool(tool: Tool) {
        currentTool = tool
    }

    fun setShowGrid(show: Boolean) {
        showGrid = show
        invalidate()
    }

    fun isGridVisible(): Boolean = showGrid

    fun refresh() {
        invalidate()
    }

    private fun recalculateLayout() {
        val w = width.toFloat()
        val h = height.toFloat()
        // Before the first layout, width and height are 0, so the old cellSize is kept;
        // onSizeChanged calls this again once real sizes exist.
        if (w <= 0 || h <= 0 || gridSize <= 0) return

        // Fit grid into view, centered
        val available = minOf(w, h)
        // Example: a 1080x1920 view with gridSize 16 gives cellSize 67.5, offsetX 0 and offsetY
        // (1920 - 1080) / 2 = 420.
        cellSize = available / gridSize
        offsetX = (w - cellSize * gridSize) / 2f
        offsetY = (h - cellSize * gridSize) / 2f
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        recalculateLayout()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // cellSize stays 0 until the first successful layout, so nothing is drawn before then.
        if (gridSize <= 0 || cellSize <= 0) return

        // Draw checkered background
        drawCheckerboard(canvas)

        // Draw each visible layer's pixels
        for (layer in layers) {
            if (!layer.visible) continue
            drawLayerPixels(canvas, layer)
        }

        // Draw grid lines
        if (showGrid && cellSize >= 4f) {
            drawGrid(canvas)
        }
    }

    private fun drawCheckerboard(canvas: Canvas) {
        val cs = cellSize
        for (y in 0 until gridSize) {
            for (x in 0 until gridSize) {
                // An even x + y gives the light colour, so neighbouring cells alternate.
                val isLight = (x + y) % 2 == 0
                backgroundPaint.color = if (isLight) checkerLight else checkerDark
                canvas.drawRect(
                    offsetX + x * cs, offsetY + y * cs,
                    offsetX + (x + 1) * cs, offsetY + (y + 1) * cs,
                    backgroundPaint
                )
            }
        }
    }

    private fun drawLayerPixels(canvas: Canvas, layer: Layer) {
        for (y in 0 until gridSize) {
            for (x in 0 until gridSize) {
                val color = layer.getPixel(x, y)
                // Transparent cells are skipped so lower layers and the checkerboard show through.
                // Later layers in the list paint over earlier ones.
                if (color != Color.TRANSPARENT) {
                    pixelPaint.color = color
                    canvas.drawRect(
                        offsetX + x * cellSize, offsetY + y * cellSize,
                        offsetX + (x + 1) * cellSize, offsetY + (y + 1) * cellSize,
                        pixelPaint
                    )
                }
            }
        }
    }

    private fun drawGrid(canvas: Canvas) {
        val w = gridSize * cellSize
        val h = gridSize * cellSize

        // The inclusive range draws gridSize + 1 lines, so the outer border is closed.
        for (i in 0..gridSize) {
            val x = offsetX + i * cellSize
            canvas.drawLine(x, offsetY, x, offsetY + h, gridPaint)
        }
        for (i in 0..gridSize) {
            val y = offsetY + i * cellSize
            canvas.drawLine(offsetX, y, offsetX + w, y, gridPaint)
        }
    }

    // -- Touch handling --

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // floor, not truncation, so a point just left of the grid maps to -1 instead of 0 and
        // fails inBounds. Example: offsetX 0, cellSize 67.5, x 200 gives 2.96, which becomes cell
        // 2.
        val px = floor((event.x - offsetX) / cellSize).toInt()
        val py = floor((event.y - offsetY) / cellSize).toInt()
        val inBounds = px in 0 until gridSize && py in 0 until gridSize

        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                isDrawing = true
                lastDrawnX = -1
                lastDrawnY = -1
                if (inBounds) handleTouch(px, py)
                return true
            }
            MotionEvent.ACTION_MOVE -> {
                // Acts only when the finger enters a new cell, so repeated move events inside one
                // cell do nothing.
                if (isDrawing && inBounds && (px != lastDrawnX || py != lastDrawnY)) {
                    if (lastDrawnX >= 0 && lastDrawnY >= 0) {
                        interpolateLine(lastDrawnX, lastDrawnY, px, py)
                    } else {
                        handleTouch(px, py)
                    }
                }
                return true
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (isDrawing) {
                    isDrawing = false
                    onStrokeComplete?.invoke()
                }
                lastDrawnX = -1
                lastDrawnY = -1
                return true
            }
        }
        // Other actions, such as extra pointers, go to the default View handling.
        return super.onTouchEvent(event)
    }

    /**
     * isInterpolating stops FILL from running on every interpolated cell, so a fill happens only
     * on DOWN or on the first move cell of a stroke. Eyedropper taps still fire for each cell on
     * the path.
     */
    private fun handleTouch(x: Int, y: Int, isInterpolating: Boolean = false) {
        when (currentTool) {
            Tool.PENCIL -> drawPixel(x, y, currentColor)
            Tool.ERASER -> drawPixel(x, y, Color.TRANSPARENT)
            Tool.FILL -> if (!isInterpolating) floodFill(x, y, currentColor)
            Tool.EYEDROPPER -> onPixelTapped?.invoke(x, y)
            Tool.COLOR_PICKER -> onPixelTapped?.invoke(x, y)
            else -> {} // No canvas interaction for other tools
        }
        // The cell is recorded even for tools that change nothing, so the next move interpolates
        // from here.
        lastDrawnX = x
        lastDrawnY = y
    }

    private fun drawPixel(x: Int, y: Int, color: Int) {
        if (activeLayerIndex < 0 || activeLayerIndex >= layers.size) return
        val layer = layers[activeLayerIndex]
        // A hidden active layer is left unchanged and no callback fires.
        if (!layer.visible) return

        layer.setPixel(x, y, color)
        onPixelDrawn?.invoke(x, y, color)
        invalidate()
    }

    private fun interpolateLine(x0: Int, y0: Int, x1: Int, y1: Int) {
        var cx0 = x0; var cy0 = y0
        // Bresenham with dy kept negative, so one error term covers both axes. Example: (0,0) to
        // (3,1) starts with err 2 and visits (0,0), (1,0), (2,1), (3,1).
        val dx = Math.abs(x1 - x0); val dy = -Math.abs(y1 - y0)
        val sx = if (x0 < x1) 1 else -1; val sy = if (y0 < y1) 1 else -1
        var err = dx + dy

        while (true) {
            if (cx0 in 0 until gridSize && cy0 in 0 until gridSize) handleTouch(cx0, cy0, true)
            if (cx0 == x1 && cy0 == y1) break
            val e2 = 2 * err
            // The breaks stop stepping past the target on an axis that has already reached it.
            if (e2 >= dy) { if (cx0 == x1) break; err += dy; cx0 += sx }
            if (e2 <= dx) { if (cy0 == y1) break; err += dx; cy0 += sy }
        }
    }

    private fun floodFill(startX: Int, startY: Int, fillColor: Int) {
        if (activeLayerIndex < 0 || activeLayerIndex >= layers.size) return
        val layer = layers[activeLayerIndex]
        if (!layer.visible) return

        val targetColor = layer.getPixel(startX, startY)
        // Filling a region with its own colour would change nothing, so the method returns early.
        if (ColorUtils.colorsEqual(targetColor, fillColor)) return

        val queue = ArrayDeque<Pair<Int, Int>>()
        val visited = BooleanArray(gridSize * gridSize)
        queue.add(Pair(startX, startY))
        // Cells are marked when queued, not when taken out, so each cell enters the queue at most
        // once. Only the four edge neighbours are checked.
        visited[startY * gridSize + startX] = true

        while (queue.isNotEmpty()) {
            val (x, y) = queue.removeFirst()
            layer.setPixel(x, y, fillColor)

            val neighbors = arrayOf(
                Pair(x - 1, y), Pair(x + 1, y),
                Pair(x, y - 1), Pair(x, y + 1)
            )
            for ((nx, ny) in neighbors) {
                if (nx in 0 until gridSize && ny in 0 until gridSize) {
                    val idx = ny * gridSize + nx
                    if (!visited[idx] && ColorUtils.colorsEqual(layer.getPixel(nx, ny), targetColor)) {
                        visited[idx] = true
                        queue.add(Pair(nx, ny))
                    }
                }
            }
        }

        // One callback covers the whole fill and reports only the start cell and the fill colour.
        onPixelDrawn?.invoke(startX, startY, fillColor)
        invalidate()
    }

    fun getCompositeColorAt(x: Int, y: Int): Int {
        // Scans from the top layer down and returns the first opaque value it finds; colours are
        // not blended.
        if (x !in 0 until gridSize || y !in 0 until gridSize) return Color.TRANSPARENT
        // Composite from top visible layer down
        for (i in layers.indices.reversed()) {
            val layer = layers[i]
            if (!layer.visible) continue
            val c = layer.getPixel(x, y)
            if (c != Color.TRANSPARENT) return c
        }
        return Color.TRANSPARENT
    }

    fun getActiveLayerColorAt(x: Int, y: Int): Int {
        if (activeLayerIndex < 0 || activeLayerIndex >= layers.size) return Color.TRANSPARENT
        // Reads the active layer whether or not it is visible.
        return layers[activeLayerIndex].getPixel(x, y)
    }
}
