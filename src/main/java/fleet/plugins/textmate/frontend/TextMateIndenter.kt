/*
 * Computes the indentation for a line from the regex patterns in a TextMate grammar's indentation
 * rules. indent delegates to doIndent, which picks a path by mode: a fresh line after Enter, or
 * re-indenting a line that already exists. Both paths walk backward over non-blank lines to find a
 * reference line, take its leading spaces and tabs, and then add or remove indent steps according
 * to which patterns the nearby lines match. The step text and its width come from the editor
 * config for the file path, and the class holds no state apart from the rules.
 */
package fleet.plugins.textmate.frontend

import andel.text.Text
import andel.text.TextLines
import fleet.api.FileAddress
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.frontend.editor.editorconfig.EditorConfigs
import fleet.frontend.editor.editorconfig.TypingSettings
import fleet.frontend.editor.editorconfig.indentSize
import fleet.frontend.lang.Indent
import fleet.frontend.lang.Indenter
import fleet.frontend.lang.IndentingMode
import fleet.frontend.lang.indent.makeIndent
import fleet.util.logging.KLogger
import fleet.util.logging.KLoggers
import fleet.util.takeWhileInclusive
import org.jetbrains.plugins.textmate.language.preferences.IndentationRules
import org.jetbrains.plugins.textmate.regex.RegexFacade
import org.jetbrains.plugins.textmate.regex.StringWithId

class TextMateIndenter(private val indentationRules : IndentationRules): Indenter {

  companion object {
    private val EMPTY_INDENT : Indent = Indent("")

    private val logger : KLogger = KLoggers.logger(TextMateIndenter::class.java)
  }

  override fun indent(
    offset: Long,
    root: SyntaxNode,
    text: Text,
    path: FileAddress?,
    settings: TypingSettings,
    mode: IndentingMode): Indent {
    return doIndent(offset, text, path, settings.editorConfigs, mode)
  }

  fun doIndent(offset: Long, text: Text, path: FileAddress?, editorConfig: EditorConfigs, mode: IndentingMode): Indent {
    return when (mode) {
      IndentingMode.ADJUST_ON_ENTER -> indentOnNewLine(offset, text, path, editorConfig)
      IndentingMode.ADJUST_EXISTING_LINE -> indentOnExistingLine(offset, text, path, editorConfig)
    }
  }

  private fun String.hasMoreThanIndentation() : Boolean {
    // Only spaces, tabs and newlines count as indentation, so a line holding any other character,
    // including a carriage return, counts as content.
    return isNotEmpty() && any { it != ' ' && it != '\t' && it != '\n' }
  }

  private fun indentOnNewLine(offset: Long, text: Text, path: FileAddress?, editorConfig: EditorConfigs): Indent {
    // At offset 0 there is no earlier text, so the indent is empty.
    if (offset <= 0) return EMPTY_INDENT

    val lines : TextLines = text.lines(true)

    val lineNumber : Long = lines.offsetToLineNumber(offset)
    if (lineNumber <= 0) return EMPTY_INDENT

    // Blank lines are skipped, and the reference is the last line kept by takeWhileInclusive. If
    // no non-blank line is found, the reference indent is empty.
    val referenceIndentLine : String = (lineNumber - 1 downTo 0).asSequence()
      .map { lines[it].toString() }
      .filter { it.hasMoreThanIndentation() }
      //we need to stop at the nearest preceding line which matches unindentedLinePattern
      .takeWhileInclusive { it.matches(indentationRules.unIndentedLinePattern) }
      .lastOrNull() ?: ""
    val referenceIndent = referenceIndentLine.getIndent()

    // The step decision uses the line directly above, even when it is blank, not the reference
    // line. A blank line after an opening line therefore adds no step.
    val prevLine = lines[lineNumber - 1].toString()
    val step : String = makeIndent(editorConfig, path)
    val indent : String =
      if (prevLine.matches(indentationRules.indentNextLinePattern) || prevLine.matches(indentationRules.increaseIndentPattern)) {
        referenceIndent + step
      } else {
        referenceIndent
      }

    return Indent(indent)
  }

  private fun indentOnExistingLine(offset: Long, text: Text, path: FileAddress?, editorConfig: EditorConfigs): Indent {
    if (offset < 0) {
      if (logger.isWarnEnabled) {
        logger.warn("Asked for reindentation on negative offset. Declined")
      }
      return EMPTY_INDENT
    }

    val lines : TextLines = text.lines(true)
    val lineNumber : Long = lines.offsetToLineNumber(offset)
    val indentStep = makeIndent(editorConfig, path)
    val indentSize = indentSize(editorConfig, path)

    // A line matching the unindented pattern always gets an empty indent, whatever the lines
    // around it hold.
    return if (lines[lineNumber].toString().matches(indentationRules.unIndentedLinePattern)) {
      EMPTY_INDENT
    } else if (lineNumber == 0L) {
      indentExistingFirstLine(lines, indentStep, indentSize)
    } else {
      indentExistingArbitraryLine(lineNumber, lines, indentStep, indentSize)
    }
  }

  private fun indentExistingArbitraryLine(
    targetLineNumber: Long,
    lines: TextLines,
    indentStep: String,
    indentSize: Int,
  ): Indent {
    require(targetLineNumber > 0)

    //find the nearest preceding line which matches unindentedLinePattern
    val referenceIndentLineNumberAndContent = (targetLineNumber - 1 downTo 0).asSequence()
      .map { it to lines[it].toString() }
      .filter { it.second.hasMoreThanIndentation() }
      .takeWhileInclusive { (_, lineContent) -> lineContent.matches(indentationRules.unIndentedLinePattern) }
      .lastOrNull()

    // The result pairs the line the delta scan starts from with the indent measured there.
    val (startingLine, referenceIndent) = if (referenceIndentLineNumberAndContent != null) {
      val (refLineNumber, refLineContent) = referenceIndentLineNumberAndContent
      // A reference line indented only because the line above matched indentNextPattern carries
      // one extra step, which is taken off here.
      val shouldTrim = if (refLineNumber > 0L) {
        val prevLineOfRefLineContent = lines[refLineNumber - 1].toString()
        prevLineOfRefLineContent.matches(indentationRules.indentNextLinePattern)
      } else {
        false
      }

      val preliminaryIndent = refLineContent.getIndent().translateIntoLocalIndent(indentStep, indentSize)
      val indent = if (shouldTrim) {
        // If the indent does not end with a full step, it cannot be trimmed, so it falls back to
        // an empty indent.
        if (!preliminaryIndent.endsWith(indentStep)) {
          if (logger.isWarnEnabled) {
            logger.warn("The line $refLineNumber indentation does not contain symbols defined in editorconfig as indenters. Can't deindent it.")
          }
          ""
        } else {
          preliminaryIndent.dropLast(indentStep.length)
        }
      } else {
        preliminaryIndent
      }

      refLineNumber to indent
    } else {
      //reference line not found, apply deltas starting from the first line in the document
      0L to ""
    }

    val accumulatedIndentDifferenceSteps = (startingLine..targetLineNumber).asSequence()
      .scan(0) { accumulatedDeltaIndent, currentLineNumber ->
        val currentLineContent = lines[currentLineNumber].toString()

        var counter = 0

        if (currentLineNumber == targetLineNumber - 1 && currentLineContent.matches(indentationRules.indentNextLinePattern)) {
          counter++
        }

        if (currentLineNumber != targetLineNumber && currentLineContent.matches(indentationRules.increaseIndentPattern)) {
          counter++
        }

        if (currentLineNumber != startingLine && currentLineContent.matches(indentationRules.decreaseIndentPattern)) {
          counter--
        }

        accumulatedDeltaIndent + counter
      }.last()

    val resultingIndent = if (accumulatedIndentDifferenceSteps < 0) {
      // For example, a step of "\t", a delta of -2 and a reference of "\t\t\t" give "\t". If there
      // are too few characters, the result is empty.
      referenceIndent.dropLast(indentStep.length * -accumulatedIndentDifferenceSteps)
    } else if (accumulatedIndentDifferenceSteps > 0) {
      referenceIndent + indentStep.repeat(accumulatedIndentDifferenceSteps)
    } else {
      referenceIndent
    }

    return Indent(resultingIndent)
  }

  private fun indentExistingFirstLine(lines: TextLines, indentStep: String, indentSize: Int): Indent {
    val lineContents = lines[0].toString()
    return Indent(lineContents.getIndent().translateIntoLocalIndent(indentStep, indentSize))
  }

  /**
   * require rejects an empty or mixed step before first() runs. With a tab step, runs of
   * indentSize spaces are replaced from the right, so leftover spaces stay at the front. For
   * example, six spaces with a size of 4 become "  \t". With a space step, each tab becomes one
   * step.
   */
  private fun String.translateIntoLocalIndent(localIndentStep: String, indentSize: Int): String {
    require(localIndentStep.allSymbolsAreSame())
    return if (localIndentStep.first() == '\t') {
      this.reversed().replace(" ".repeat(indentSize), localIndentStep).reversed()
    } else {
      this.replace("\t", localIndentStep)
    }
  }

  private fun String.allSymbolsAreSame() = this.toCharArray().distinct().size == 1
}

/**
 * A null pattern, or one that RegexFacade cannot compile, counts as no match.
 */
fun String.matches(regex: String?): Boolean = regex?.let { pattern ->
  RegexFacade.regex(pattern)?.match(StringWithId(this), null)?.matched()
} ?: false


fun String.getIndent(): String = takeWhile { it == ' ' || it == '\t' }
