package com.valratec.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnKt
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ColumnScopeInstance
import androidx.compose.foundation.layout.PaddingKt
import androidx.compose.foundation.layout.RowKt
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.RowScopeInstance
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextFieldKt
import androidx.compose.material3.TextFieldColors
import androidx.compose.material3.TextKt
import androidx.compose.runtime.Applier
import androidx.compose.runtime.ComposablesKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerKt
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SkippableUpdater
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.ComposableLambdaKt
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.LayoutKt
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.Dp
import kotlin.Unit
import kotlin.jvm.functions.Function1
import kotlin.jvm.functions.Function2
import kotlin.jvm.functions.Function3
import kotlin.jvm.internal.Lambda

/**
 * Card content for Roost Time (bedtime): heading, explanatory texts and the start/end time
 * fields, each showing its validation error from the field error map.
 */
internal class ParentGoalsScreenColumnContent(
    private val windDownStartState: MutableState<String>,
    private val fieldErrorsState: MutableState<Map<String, String>>,
    private val textFieldColors: TextFieldColors,
    private val windDownEndState: MutableState<String>,
) : Lambda<Unit>(3), Function3<ColumnScope, Composer, Int, Unit> {

    /**
     * Runs the bedtime card's column each time the card recomposes: a 16 dp padded column holding
     * three texts and a row with the start and end fields.
     */
    override fun invoke(columnScope: ColumnScope, composer: Composer, changed: Int) {
        ComposerKt.sourceInformation(composer, "C10089@529916L2482:MainActivity.kt#trze5w")
        // The body is skipped only when the flags show no forced recomposition and the composer
        // allows skipping; any other flag value rebuilds the whole column.
        if ((changed and 0x51) == 16 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(
                        -1788602631,
                        changed,
                        -1,
                        "com.valratec.app.ParentGoalsScreen.<anonymous>.<anonymous>.<anonymous> (MainActivity.kt:10089)"
                )
            }
            val modifier: Modifier = Modifier
            val paddedModifier = PaddingKt.padding_3ABfNKs(modifier, Dp.constructor_impl(16))
            // Puts a 10 dp gap between each stacked child of the column.
            val horizontalAlignment = Arrangement.spacedBy_0680j_4(Dp.constructor_impl(10)) as Arrangement.Vertical
            val windDownStart = windDownStartState
            val fieldErrors = fieldErrorsState
            val colors = textFieldColors
            val windDownEnd = windDownEndState
            // Fixed flag value for the column. For example, 54 gives (54 shr 3 and 14) or (54 shr
            // 3 and 112) = 6 for the measure policy, and 0 for the modifier materializer further
            // down.
            val columnChanged = 54

            // Every start of a group, node or marker below has a matching end in the closing
            // block, in reverse order. Adding or dropping one on its own misaligns the slot table
            // for the rest of the composition.
            composer.startReplaceableGroup(-483455358)
            ComposerKt.sourceInformation(composer, "CC(Column)P(2,3,1)75@3779L61,76@3845L133:Column.kt#2w3rfo")
            val column = ColumnKt.columnMeasurePolicy(
                horizontalAlignment,
                Alignment.Companion.getStart(),
                composer,
                (columnChanged shr 3 and 14) or (columnChanged shr 3 and 112)
            )
            val columnLayoutChanged = columnChanged shl 3 and 112
            composer.startReplaceableGroup(-1323940314)
            ComposerKt.sourceInformation(composer, "CC(Layout)P(!1,2)77@3132L23,79@3222L420:Layout.kt#80mrfh")
            val current = ComposablesKt.getCurrentCompositeKeyHash(composer, 0)
            val currentCompositionLocalMap = composer.getCurrentCompositionLocalMap()
            val constructor = ComposeUiNode.Companion.getConstructor()
            val modifierMaterializerOf = LayoutKt.modifierMaterializerOf(paddedModifier)
            val columnNodeChanged = (columnLayoutChanged shl 9 and 7168) or 6
            // Reports an invalid applier unless this runs under a UI node applier, before any node
            // is created.
            if (composer.getApplier() !is Applier<*>) {
                ComposablesKt.invalidApplier()
            }
            composer.startReusableNode()
            // A new node is created only on first insertion; on recomposition the existing node at
            // this slot is reused.
            if (composer.getInserting()) {
                composer.createNode(constructor)
            } else {
                composer.useNode()
            }
            val columnUpdater = Updater.constructor_impl(composer)
            Updater.set_impl_2(columnUpdater, column, ComposeUiNode.Companion.getSetMeasurePolicy())
            Updater.set_impl_2(columnUpdater, currentCompositionLocalMap, ComposeUiNode.Companion.getSetResolvedCompositionLocals())
            val composeUiNodeSetCompositeKeyHash = ComposeUiNode.Companion.getSetCompositeKeyHash()
            // The composite key hash is pushed to the node only when inserting or when it differs
            // from the remembered value, so unchanged recompositions skip that update.
            if (columnUpdater.getInserting() || columnUpdater.rememberedValue() != current) {
                columnUpdater.updateRememberedValue(current)
                columnUpdater.apply(current, composeUiNodeSetCompositeKeyHash)
            }
            // The modifier is materialized after the measure policy, locals and key hash are set
            // on the node.
            modifierMaterializerOf.invoke(SkippableUpdater.box_impl(SkippableUpdater.constructor_impl(composer)), composer, (columnNodeChanged shr 3) and 112)
            composer.startReplaceableGroup(2058660585)
            val columnContentChanged = (columnNodeChanged shr 9) and 14
            ComposerKt.sourceInformationMarkerStart(composer, 276693570, "C77@3893L9:Column.kt#2w3rfo")
            val columnScopeInstance = ColumnScopeInstance

            val columnScopeChanged = (columnChanged shr 6 and 112) or 6
            val scope = columnScopeInstance as ColumnScope
            val composer2 = composer
            ComposerKt.sourceInformationMarkerStart(composer2, 1160092620, "C10090@530113L11,10090@530032L103,10091@530268L10,10091@530312L11,10091@530156L185,10094@530570L10,10095@530639L11,10092@530362L327,10098@530711L1669:MainActivity.kt#trze5w")
            val bold = FontWeight.Companion.getBold()
            TextKt.Text__4IGK_g(
                "Roost Time (bedtime)",
                null,
                MaterialTheme.INSTANCE.getColorScheme(composer2, MaterialTheme.`$stable`).getOnSurface_0d7_KjU(),
                0L,
                null,
                bold,
                null,
                0L,
                null,
                null,
                0L,
                0,
                false,
                0,
                0,
                null,
                null,
                composer2,
                196614,
                0,
                131034
            )
            val bodySmall = MaterialTheme.INSTANCE.getTypography(composer2, MaterialTheme.`$stable`).getBodySmall()
            TextKt.Text__4IGK_g(
                "Calm starry wind-down reminders during sleep hours to protect your child's sleep.",
                null,
                MaterialTheme.INSTANCE.getColorScheme(composer2, MaterialTheme.`$stable`).getOnSurfaceVariant_0d7_KjU(),
                0L,
                null,
                null,
                null,
                0L,
                null,
                null,
                0L,
                0,
                false,
                0,
                0,
                null,
                bodySmall,
                composer2,
                6,
                0,
                65530
            )
            val labelSmall = MaterialTheme.INSTANCE.getTypography(composer2, MaterialTheme.`$stable`).getLabelSmall()
            TextKt.Text__4IGK_g(
                "During Roost Time (bedtime) the whole phone locks. Your child can still call, use always-allowed apps, or ask you for more time.",
                null,
                MaterialTheme.INSTANCE.getColorScheme(composer2, MaterialTheme.`$stable`).getOnSurfaceVariant_0d7_KjU(),
                0L,
                null,
                null,
                null,
                0L,
                null,
                null,
                0L,
                0,
                false,
                0,
                0,
                null,
                labelSmall,
                composer2,
                6,
                0,
                65530
            )
            val rowModifier = SizeKt.`fillMaxWidth$default`(Modifier.Companion, 0.0f, 1, null)
            val horizontalAlignment2 = Arrangement.spacedBy_0680j_4(Dp.constructor_impl(10)) as Arrangement.Horizontal
            // Same fixed flags as the column (54), this time for the row of two fields.
            val rowChanged = 54
            composer.startReplaceableGroup(693286680)
            ComposerKt.sourceInformation(composer, "CC(Row)P(2,1,3)76@3779L58,77@3842L130:Row.kt#2w3rfo")
            val verticalAlignment = Alignment.Companion.getTop()
            val rowMeasurePolicy = RowKt.rowMeasurePolicy(
                horizontalAlignment2,
                verticalAlignment,
                composer,
                (rowChanged shr 3 and 14) or (rowChanged shr 3 and 112)
            )
            val rowLayoutChanged = rowChanged shl 3 and 112
            composer.startReplaceableGroup(-1323940314)
            ComposerKt.sourceInformation(composer, "CC(Layout)P(!1,2)77@3132L23,79@3222L420:Layout.kt#80mrfh")
            val current2 = ComposablesKt.getCurrentCompositeKeyHash(composer, 0)
            val currentCompositionLocalMap2 = composer.getCurrentCompositionLocalMap()
            val constructor2 = ComposeUiNode.Companion.getConstructor()
            val modifierMaterializerOf2 = LayoutKt.modifierMaterializerOf(rowModifier)
            val rowNodeChanged = (rowLayoutChanged shl 9 and 7168) or 6
            if (composer.getApplier() !is Applier<*>) {
                ComposablesKt.invalidApplier()
            }
            composer.startReusableNode()
            if (composer.getInserting()) {
                composer.createNode(constructor2)
            } else {
                composer.useNode()
            }
            val rowUpdater = Updater.constructor_impl(composer)
            Updater.set_impl_2(rowUpdater, rowMeasurePolicy, ComposeUiNode.Companion.getSetMeasurePolicy())
            Updater.set_impl_2(rowUpdater, currentCompositionLocalMap2, ComposeUiNode.Companion.getSetResolvedCompositionLocals())
            val composeUiNodeSetCompositeKeyHash2 = ComposeUiNode.Companion.getSetCompositeKeyHash()
            if (rowUpdater.getInserting() || rowUpdater.rememberedValue() != current2) {
                rowUpdater.updateRememberedValue(current2)
                rowUpdater.apply(current2, composeUiNodeSetCompositeKeyHash2)
            }
            modifierMaterializerOf2.invoke(SkippableUpdater.box_impl(SkippableUpdater.constructor_impl(composer)), composer, (rowNodeChanged shr 3) and 112)
            composer.startReplaceableGroup(2058660585)
            val rowContentChanged = (rowNodeChanged shr 9) and 14
            ComposerKt.sourceInformationMarkerStart(composer, -326682417, "C78@3887L9:Row.kt#2w3rfo")
            val rowScopeInstance = RowScopeInstance

            val rowScopeChanged = (rowChanged shr 6 and 112) or 6
            val rowScope = rowScopeInstance as RowScope
            ComposerKt.sourceInformationMarkerStart(composer, 68384523, "C10101@530944L59,10099@530830L757,10112@531724L55,10110@531612L746:MainActivity.kt#trze5w")
            // The start field takes its error state and message from the "start" key of the error
            // map. Supporting text is composed only when a message exists; with no entry the field
            // shows no error and no supporting text.
            val startValue = MainActivityKt.readWindDownStart(windDownStart)
            val startHasError = MainActivityKt.readFieldErrors(fieldErrors).containsKey("start")
            val startMsg = MainActivityKt.readFieldErrors(fieldErrors)["start"]
            val startSupporting: Function2<Composer, Int, Unit>? =
                if (startMsg != null) {

                    ComposableLambdaKt.composableLambda(composer, 633195654, true, startErrorSupportingText(startMsg)) as Function2<Composer, Int, Unit>?
                } else {
                    null
                }
            val startOptions = KeyboardOptions(
                0,
                false,
                KeyboardType.Companion.getText_PjHm6EE(),
                0,
                11,
                null
            )
            // Both fields get weight 1f, so they split the row width evenly after the 10 dp gap.
            val startModifier = RowScope.`weight$default`(rowScope, Modifier.Companion, 1.0f, false, 2, null)

            composer.startReplaceableGroup(511388516)
            ComposerKt.sourceInformation(composer, "CC(remember)P(1,2):Composables.kt#9igjgp")
            // Uses non-short-circuit or so changed() runs for both keys on every pass. Skipping
            // the second call would shift the remembered slots.
            val startInvalid = composer.changed(windDownStart) or composer.changed(fieldErrors)
            val startCached = composer.rememberedValue()
            // The change callback is rebuilt only when either state object differs or nothing is
            // remembered yet. Otherwise the cached callback is handed back, so the text field
            // receives the same instance on each recomposition.
            val startOnChange =
                if (startInvalid || startCached === Composer.Companion.getEmpty()) {
                    windDownStartChangeLambda(windDownStart, fieldErrors).also { created ->
                        composer.updateRememberedValue(created)
                    }
                } else {
                    startCached
                }
            composer.endReplaceableGroup()

            // Single-line field. The error flag and supporting text both come from the "start"
            // entry read above.
            OutlinedTextFieldKt.OutlinedTextField(
                startValue, startOnChange as Function1<String, Unit>,
                startModifier, false, false, null,
                ComposableSingletons.MainActivityKt.getLambda142(), null,
                null, null, null,
                null, startSupporting, startHasError,
                null, startOptions, null,
                true, 0, 0,
                null, null, colors, composer,
                1572864, 12779520, 0, 4018104
            )
            // The end field repeats the start field's steps, keyed on "end" in the same error map.
            val endValue = MainActivityKt.readWindDownEnd(windDownEnd)
            val endHasError = MainActivityKt.readFieldErrors(fieldErrors).containsKey("end")
            val endMsg = MainActivityKt.readFieldErrors(fieldErrors)["end"]
            val endSupporting: Function2<Composer, Int, Unit>? =
                if (endMsg != null) {

                    ComposableLambdaKt.composableLambda(composer, -700494784, true, endErrorSupportingText(endMsg)) as Function2<Composer, Int, Unit>?
                } else {
                    null
                }
            val endOptions = KeyboardOptions(
                0,
                false,
                KeyboardType.Companion.getText_PjHm6EE(),
                0,
                11,
                null
            )
            val endModifier = RowScope.`weight$default`(rowScope, Modifier.Companion, 1.0f, false, 2, null)

            composer.startReplaceableGroup(511388516)
            ComposerKt.sourceInformation(composer, "CC(remember)P(1,2):Composables.kt#9igjgp")
            // Keyed on the end state and the shared error map, with both changed() calls always
            // made.
            val endInvalid = composer.changed(windDownEnd) or composer.changed(fieldErrors)
            val endCached = composer.rememberedValue()
            val endOnChange =
                if (endInvalid || endCached === Composer.Companion.getEmpty()) {
                    windDownEndChangeLambda(windDownEnd, fieldErrors).also { created ->
                        composer.updateRememberedValue(created)
                    }
                } else {
                    endCached
                }
            composer.endReplaceableGroup()

            OutlinedTextFieldKt.OutlinedTextField(
                endValue, endOnChange as Function1<String, Unit>,
                endModifier, false, false, null,
                ComposableSingletons.MainActivityKt.getLambda143(), null,
                null, null, null,
                null, endSupporting, endHasError,
                null, endOptions, null,
                true, 0, 0,
                null, null, colors, composer,
                1572864, 12779520, 0, 4018104
            )
            // Closes the row's markers, content group, node and groups, then the column's, in the
            // reverse of their opening order.
            ComposerKt.sourceInformationMarkerEnd(composer)
            ComposerKt.sourceInformationMarkerEnd(composer2)
            composer.endReplaceableGroup()
            composer.endNode()
            composer.endReplaceableGroup()
            composer.endReplaceableGroup()
            ComposerKt.sourceInformationMarkerEnd(composer2)
            ComposerKt.sourceInformationMarkerEnd(composer2)
            composer.endReplaceableGroup()
            composer.endNode()
            composer.endReplaceableGroup()
            composer.endReplaceableGroup()
            // Ends the trace section only if tracing was active. This pairs with the start call
            // made under the same check at entry.
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd()
            }
        }
    }
}
