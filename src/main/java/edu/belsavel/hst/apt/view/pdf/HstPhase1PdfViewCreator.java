/*
 * Builds the Phase 1 PDF preview of an HST proposal with OpenPDF/iText. The generated pages go to
 * a temporary file, which is then concatenated into the caller's output file, optionally followed
 * by the proposal's own PDF attachment. createPdfView hands off to createConcatenatedPDF. That
 * method sets up a letter-size document, a page event and an art box, then calls
 * addBasicInformationToPDF, which adds every section in a fixed order. All sections read the
 * proposal specification and anonymity flag held by the superclass. They share the table helpers
 * at the end of the class, so label/value rows and flag cells get the same widths, padding and
 * borders.
 */
package edu.belsavel.hst.apt.view.pdf;

import com.google.common.base.Joiner;
import com.google.common.base.Strings;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import edu.belsavel.apt.model.FixedTarget;
import edu.belsavel.apt.model.ProposalInformation;
import edu.belsavel.apt.model.Target;
import edu.belsavel.apt.model.Targets;
import edu.belsavel.apt.view.pdf.Phase1PdfPageEvent;
import edu.belsavel.hst.apt.io.Phase1Flags;
import edu.belsavel.hst.apt.model.HstFluxInformation;
import edu.belsavel.hst.apt.model.HstProposalInformation;
import edu.belsavel.hst.apt.model.HstProposalSpecification;
import edu.belsavel.hst.apt.model.Observations;
import edu.belsavel.hst.apt.model.Phase1Observation;
import edu.belsavel.hst.apt.model.Phase1ProposalInformation;
import edu.belsavel.tina.model.TinaDocumentElement;
import edu.belsavel.util.coords.Coords;
import edu.belsavel.utilities.ConcatPDF;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class HstPhase1PdfViewCreator extends HstPdfViewCreatorAdapter {
	/**
	 * Italic note font, used only for the paragraph shown before the investigator table in
	 * non-anonymous previews.
	 */
	private static final Font sSpecialItalicNoteFont = new Font(Font.TIMES_ROMAN, 12, Font.ITALIC);
	/**
	 * Relative column widths for label/value tables: the label takes 27 parts and the value 73 of
	 * every 100.
	 */
	private static final float[] sTwoColumnTableSizes = { 27f, 73f };

	/**
	 * The specification and anonymity flag go to the superclass, which exposes them through
	 * getProposalSpec and isAnonymous for every section builder.
	 */
	public HstPhase1PdfViewCreator(HstProposalSpecification iProposalSpec, boolean iAnonymous) {
		super(iProposalSpec, iAnonymous);
		return;
	}

	/**
	 * The Phase 1 identifier, not any other proposal number, serves as this view's proposal id.
	 */
	protected String getProposalId() {
		return this.getProposalSpec().getPhase1ID();
	}

	@Override
	public File createPdfView(File iPdfFile, boolean includeAttachment) {
		return createConcatenatedPDF(iPdfFile, includeAttachment);
	}

	/**
	 * Create the Phase-1 PDF preview below and return the resulting File
	 *
	 * @param iFile The output file to use for the PDF. If null, nothing is created and null is returned.
	 * @return The resultant File, or null if there was an error.
	 */
	private File createConcatenatedPDF(File iFile, boolean includeAttachment) {
		// A null target yields null before any temporary file is created.
		if (iFile == null) {
			return null;
		}
		File lResultFile = null;
		File lTemp = null;
		try {
			// The cover pages are written here first so they can be merged with an attachment
			// afterwards; the finally block deletes this file whether or not the merge succeeds.
			lTemp = File.createTempFile("CoverPage", "pdf");
			Document lDocument = new Document(PageSize.LETTER);
			// Metadata is attached before open(), since iText only writes document information
			// that is set before the document is opened.
			this.addMetaDataToPDF(lDocument);
			final PdfWriter lPdfWriter = PdfWriter.getInstance(lDocument, new FileOutputStream(lTemp));

			// These stay null when the specification or its information is missing, and the page
			// event then receives nulls for them.
			String lID = null;
			String lCycle = null;
			String lCategory = null;
			HstProposalSpecification lProposal = this.getProposalSpec();
			if (lProposal != null) {
				lID = lProposal.getPhase1ID();
				HstProposalInformation lProposalInfo = lProposal.getProposalInformation();
				if (lProposalInfo != null) {
					lCycle = lProposalInfo.getCycle();
					lCategory = lProposalInfo.getCategory();
				}
			}

			// The page event is registered before open() so that it is in place for the first page
			// as well as every later one.
			lPdfWriter.setPageEvent(new Phase1PdfPageEvent("Hubble Space Telescope", this.getProposalTitle(), lID, lCycle, lCategory));

			// Letter is 612 by 792 points, so this box leaves 54 points (0.75 inch) on the left,
			// 52 on the right, 36 at the bottom and 33 at the top. Page events can read it back
			// from the writer under the name "art".
			lPdfWriter.setBoxSize("art", new Rectangle(54, 36, 560, 759)); // Defined in points. An inch is 72 points.

			// Open, fill and close must run in this order; close() flushes the temporary file so
			// ConcatPDF can read a complete PDF.
			lDocument.open();
			this.addBasicInformationToPDF(lDocument);
			lDocument.close();

			// Without a specification nothing is copied to the output and the method returns null.
			if (lProposal != null) {
				File lPdfAttachment = lProposal.getPDFAttachment();
				// The attachment is appended only when it was asked for and the file actually
				// exists; in every other case the cover pages alone are copied to the output.
				if (includeAttachment && lPdfAttachment != null && lPdfAttachment.exists()) {
					ConcatPDF.concatenate(new String[] { lTemp.getAbsolutePath(), lProposal.getPDFAttachment().getAbsolutePath() }, iFile.getAbsolutePath());
				} else {
					String lTempPath = lTemp.getAbsolutePath();
					String lInFilePath = iFile.getAbsolutePath();
					if (!lTempPath.isEmpty() && !lInFilePath.isEmpty()) {
						ConcatPDF.concatenate(new String[] { lTemp.getAbsolutePath() }, iFile.getAbsolutePath());
					}
				}
				// The result is set only after concatenation returns normally, so any exception
				// leaves it null.
				lResultFile = iFile;
			}
		} catch (IOException | DocumentException ex) {
			// I/O and document errors are printed and swallowed, and the caller learns of them
			// only through the null return.
			ex.printStackTrace();
		} finally {
			if (lTemp != null) {
				lTemp.delete();
			}
		}
		return lResultFile;
	}

	private void addMultiObservatoryToPDF(Document iDocument) throws DocumentException {
		if (iDocument == null) {
			return;
		}

		// Adds a single "Yes" row, and only when the proposal is flagged multi-observatory;
		// otherwise no table is added.
		if (!this.getProposalInformation().getPhase1Information().isMultiObservatory()) {
			return;
		}
		PdfPTable lTable;

		lTable = new PdfPTable(2);
		this.setDefaultTableProperties(lTable, sTwoColumnTableSizes);

		this.addLineToTable(lTable, "Multi-observatory:", "Yes");

		iDocument.add(lTable);
	}

	private void addTargetOfOpportunityToPDF(Document iDocument) throws DocumentException {
		if (iDocument == null) {
			return;
		}

		final PdfPTable lTable = new PdfPTable(2);
		setDefaultTableProperties(lTable, sTwoColumnTableSizes);

		// Each activation type becomes its own "ToO Flag:" row, so a proposal with two types gets
		// two rows in the same table. The lambda can use the table because it is declared final.
		this.getProposalSpec().getProposalInformation()
			.getTargetOfOpportunityActivations()
			.getActivationTypes()
			.forEach(act -> addTargetOfOpportunityLineToPDF(lTable, act.number(), act.type().toString()));

		iDocument.add(lTable);
	}

	/**
	 * Types whose activation count is null are skipped. For text "X" and 3 activations the row
	 * value reads "X (3 total activations)".
	 */
	private void addTargetOfOpportunityLineToPDF(PdfPTable iTable, Integer iActivations, String iTooText) {
		if (iActivations != null) {
			this.addLineToTable(iTable, "ToO Flag:", String.format("%s (%d total activations)", iTooText,iActivations));
		}
	}

	private void addAbstractToPDF(Document iDocument) throws DocumentException {
		if (iDocument == null) {
			return;
		}
		String lAbstract = null;
		HstProposalSpecification lProposal = this.getProposalSpec();
		if (lProposal != null) {
			HstProposalInformation lProposalInformation = lProposal.getProposalInformation();
			if (lProposalInformation != null) {
				lAbstract = lProposalInformation.getAbstract();
				int lMaxLength = lProposalInformation.getAbstractMaxLength();
				// Over-long abstracts are cut to the maximum length and marked. With a maximum of
				// 1000 and a 1200-character abstract, the first 1000 characters are kept and the
				// ellipsis and truncation note are appended.
				if (lAbstract != null && lAbstract.length() > lMaxLength) {
					lAbstract = lAbstract.substring(0,lMaxLength) + "...\n\nAbstract text was truncated.";
				}
			}
		}
		// A missing abstract prints as an empty paragraph, so the heading still appears.
		if (lAbstract == null) {
			lAbstract = "";
		}

		// The heading uses 12-point leading and the body 15-point leading; both fonts come from
		// the superclass.
		Paragraph lPara = new Paragraph(12, "\n\nAbstract\n\n", sAbstractLikeHeadingFont);
		iDocument.add(lPara);
		lPara = new Paragraph(15, lAbstract, sAbstractLikeParagraphFont);
		lPara.setAlignment(Element.ALIGN_JUSTIFIED);
		iDocument.add(lPara);
	}

	private void addBasicInformationToPDF(Document iDocument) throws DocumentException {
		if (iDocument == null) {
			return;
		}

		HstProposalSpecification lProposal = this.getProposalSpec();
		// The category is read up front because archival (AR) proposals skip the ToO table, target
		// summary and observing summary. equals on the literal also handles a null category, which
		// counts as not AR.
		String lCategory = null;
		if (lProposal != null) {
			HstProposalInformation lProposalInformation = lProposal.getProposalInformation();
			if (lProposalInformation != null) {
				lCategory = lProposalInformation.getCategory();
			}
		}

		// Sections are added in reading order: title, main attributes, flags, multi-observatory,
		// orbit request, ToO, then the abstract.
		this.addTitleToPDF(iDocument);
		this.addMainTableToPDF(iDocument);				// Scientific Category, keywords, etc.
		this.addFlagTableToPDF(iDocument);					// Proposal Size, Calibration, Treasury, etc.
		this.addMultiObservatoryToPDF(iDocument);
		this.addOrbitsTableToPdf(iDocument);
		if (!"AR".equals(lCategory)) {
			this.addTargetOfOpportunityToPDF(iDocument);
		}
		this.addAbstractToPDF(iDocument);

		// The target and observation summaries always start on the page after the abstract.
		iDocument.newPage();
		
		if (!"AR".equals(lCategory)) {
			this.addTargetsToPDF(iDocument);				// Include a brief list of the Targets.
			this.addObservationsToPDF(iDocument);					// Include the detailed list of Observations.
		}
		
		// Non-anonymous previews put the investigator section on its own page, preceded by the
		// italic note.
		if (!this.isAnonymous()) {
			iDocument.newPage();
			iDocument.add(new Paragraph("Investigators and Team Expertise are included in this preview for your team to review.  These will not appear in the version of the proposal given to the TAC, to allow for a dual anonymous review.\n", sSpecialItalicNoteFont));
		}
		// The investigator table is added whatever the anonymity flag is set to.
		this.addInvestigatorTableToPDF(iDocument);
	}

	/**
	 * Add a two-column list of Phase-I attributes.
	 * @param iDocument
	 */
	private void addMainTableToPDF(Document iDocument) throws DocumentException {
		if (iDocument == null) {
			return;
		}

		PdfPTable lTable;

		lTable = new PdfPTable(2);
		// These widths match sTwoColumnTableSizes, so this table lines up with the other
		// label/value tables.
		this.setDefaultTableProperties(lTable, new float[] { 27f, 73f });

		this.populateMainTable(lTable);

		iDocument.add(lTable);
	}

	/**
	 * Add a full list of the Observations in the Proposal. Unlike most of the invididual fields in the Proposal, there is no
	 * straightforward correspondence between this section of the PDF and the Proposal's "Observations" tab. The format here
	 * tries to present the information that users need in the most straightforward format.
	 *
	 * @param iDocument
	 * @throws DocumentException
	 */
	private void addObservationsToPDF(Document iDocument) throws DocumentException {
		if (iDocument == null) {
			return;
		}
		// A leading of 40 points puts space above the heading.
		iDocument.add(new Paragraph(40, "Observing Summary:\n\n", sBoldHeaderFont));

		// Four columns (target, configuration, flags, orbits) share the width in the relative
		// proportions 25:40:28:7.
		PdfPTable lTable = new PdfPTable(4);
		lTable.setTotalWidth(100);
		lTable.setWidthPercentage(100);
		lTable.setWidths(new float[] { 25f, 40f, 28f, 7f });	// Relative widths, not exact widths
		lTable.getDefaultCell().setPadding(1);
		lTable.getDefaultCell().setPaddingBottom(3f);
		lTable.getDefaultCell().setPaddingTop(3f);
		lTable.getDefaultCell().setBorder(Rectangle.NO_BORDER);

		// Header cells get a bottom rule. setHeaderRows(1) makes the header repeat on each page
		// when the table splits.
		lTable.getDefaultCell().setBorder(Rectangle.BOTTOM);
		// Column Headings
		lTable.addCell("Target");
		lTable.addCell("Config Mode and Spectral Elements");
		lTable.addCell("Flags");
		lTable.addCell("Orbits");
		lTable.setHeaderRows(1);

		// Data rows are added without borders.
		lTable.getDefaultCell().setBorder(Rectangle.NO_BORDER);

		HstProposalSpecification lProposal = this.getProposalSpec();
		if (lProposal != null) {
			Observations lObservations = lProposal.getObservations();
			if (lObservations != null) {
				List<TinaDocumentElement> lObservationsChildren = lObservations.getChildren();
				if (lObservationsChildren != null) {
					Iterator<TinaDocumentElement> lIter = lObservationsChildren.iterator();

					// Orbit totals are split three ways and printed after all observations.
					int lPrimeOrbits = 0;
					int lPureParOrbits = 0;
					int lCoordParOrbits = 0;

					while (lIter.hasNext()) {
						Object lObsObject = lIter.next();
						// Children that are not Phase 1 observations are skipped and add nothing
						// to the totals.
						if ((lObsObject != null) && (lObsObject instanceof Phase1Observation)) {
							Phase1Observation lObs = (Phase1Observation)lObsObject;
							String lFlags = HstPhase1PdfViewCreator.getObservationFlags(lObs);
							if (lFlags.isEmpty()) {
								lFlags = "";
							}
							String lPdfOrbits = HstPhase1PdfViewCreator.getPDFOrbits(lObs);
							if (lPdfOrbits.isEmpty()) {
								// An observation with no total orbits shows this placeholder
								// instead of a blank.
								lPdfOrbits = "<ORBITS>";
							}
							Target lTarget = lObs.getTarget_2();
							String lTargetName = null;
							if (lTarget != null) {
								lTargetName = lTarget.getName();
							}
							// Null and empty target names both show the placeholder.
							if (lTargetName == null || lTargetName.isEmpty()) {
								lTargetName = "<TARGET>";
							}

							// Each non-empty instrument parameter string becomes one table row. An
							// observation with two configurations gives two rows, and the second
							// leaves target, flags and orbits blank. An observation with no usable
							// parameter strings gets no rows, yet its orbits still count below.
							List<String> lParameters = lObs.getInstrParams();
							if (lParameters != null) {
								Iterator<String> lConfigIter = lParameters.iterator();
								boolean lFirst = true;

								while (lConfigIter.hasNext()) {
									Object lInstParamsObject = lConfigIter.next();

									if ((lInstParamsObject != null) && (lInstParamsObject instanceof String)) {
										String lInstParams = (String)lInstParamsObject;

										if (!lInstParams.isEmpty()) {
											// If this is a compound observation, only write the Target, flags, and orbits for the
											//	first iteration. For all others, write a space.
											this.addDefaultCellToTable(lTable, (lFirst) ? lTargetName : " ");
											this.addDefaultCellToTable(lTable, lInstParams);		// Mode + Spectral_Elements
											this.addDefaultCellToTable(lTable, (lFirst) ? lFlags : " ");
											this.addDefaultCellToTable(lTable, (lFirst) ? lPdfOrbits : " ");
											lFirst = false;
										}
									}
								}
							}

							// A null total counts as zero in every sum.
							Integer lTotalOrbits = lObs.getTotalOrbits();
							if (lTotalOrbits == null) {
								lTotalOrbits = 0;
							}

							// Record the total orbits
							boolean lPurePar = lObs.getPureParallel();
							boolean lCoorPar = lObs.getCoordinatedParallel();
							// The two parallel sums are independent, so an observation with both
							// flags adds to both. Only observations with neither flag count as
							// prime. Example: 4 orbits flagged pure parallel add 4 to the pure
							// total and nothing to the prime total.
							if (lPurePar) {
								lPureParOrbits += lTotalOrbits;
							}
							if (lCoorPar) {
								lCoordParOrbits += lTotalOrbits;
							}
							if (!lCoorPar && !lPurePar) {
								lPrimeOrbits += lTotalOrbits;
							}
						}
					}

					// Add the overall summary of the total orbits
					lTable.getDefaultCell().setBorder(Rectangle.TOP);
					// The prime total row is always printed, even at 0, under a top rule that
					// separates the totals from the data rows.
					this.addDefaultCellToTable(lTable, " ");
					this.addDefaultCellToTable(lTable, " ");
					this.addDefaultCellToTable(lTable, "Total prime orbits: ", Element.ALIGN_RIGHT);
					this.addDefaultCellToTable(lTable, "" + lPrimeOrbits);

					lTable.getDefaultCell().setBorder(Rectangle.NO_BORDER);
					// Parallel total rows are printed only when their sum is non-zero.
					if (lCoordParOrbits != 0) {
						this.addDefaultCellToTable(lTable, " ");
						this.addDefaultCellToTable(lTable, " ");
						this.addDefaultCellToTable(lTable, "Total coordinated parallel orbits: ", Element.ALIGN_RIGHT);
						this.addDefaultCellToTable(lTable, "" + lCoordParOrbits);
					}
					if (lPureParOrbits != 0) {
						this.addDefaultCellToTable(lTable, " ");
						this.addDefaultCellToTable(lTable, " ");
						this.addDefaultCellToTable(lTable, "Total pure parallel orbits: ", Element.ALIGN_RIGHT);
						this.addDefaultCellToTable(lTable, "" + lPureParOrbits);
					}
				}
			}
			// The table is added whenever a specification exists, even with no observations
			// (header and prime total only). With no specification the heading paragraph stands
			// alone.
			iDocument.add(lTable);
		}
	}

	/**
	 * Builds a comma-separated list of short labels in a fixed order. For example, a carry-over
	 * disruptive ToO that is also a coordinated parallel gives "CARRY-OVER DISRUP-TOO, CPAR". A
	 * null observation gives "".
	 */
	private static String getObservationFlags(Phase1Observation iObs) {
		if (iObs == null) {
			return "";
		}

		List<String> lFlags = new ArrayList<>();

		// Add a label for each of the flags that are set for this observation.
		if (iObs.isTargetOfOpportunity()) {
			// The carry-over prefix and the ToO type label are combined into a single entry, so
			// they stay together between commas.
			String too = "";
			if (iObs.isCarryOverToo()) {
				too += "CARRY-OVER ";
			}
			String tooType = iObs.getTargetOfOpportunity();
			switch(tooType) {
				case "Yes (Flex Day)": too += "FLEX-DAY-TOO"; break;
				case "Yes (Non Disruptive)": too += "NON-DISRUP-TOO"; break;
				case "Yes (Disruptive)": too += "DISRUP-TOO"; break;
				case "Yes (Ultra Disruptive)": too += "ULTRA-DISRUP-TOO"; break;
				// Unlisted ToO types get the generic "TOO" label. The assertion only halts
				// execution when assertions are enabled.
				default: 
					assert false: "HstPhase1PdfViewCreator: Unrecognized ToO type";
					too += "TOO";
					break;
			}
			lFlags.add(too);
		}
		if (iObs.getCoordinatedParallel()) {
			lFlags.add("CPAR");
		}
		if (iObs.getPureParallel()) {
			lFlags.add("PPAR");
		}
		if (iObs.getCVZ()) {
			lFlags.add("CVZ");
		}
		if (iObs.getDuplication()) {
			lFlags.add("DUP");
		}
		if (iObs.getRelativeOrientLink()) {
			lFlags.add("REL ORIENT");
		}
		if (iObs.getNonInterruptibleSequentialObservations()) {
			lFlags.add("NON-INT");
		}

		// More generic flags
		if (Phase1Flags.hasFlag(iObs, "SHADOW")) {
			lFlags.add("SHADOW");
		}
		if (Phase1Flags.hasFlag(iObs, "LOW-SKY")) {
			lFlags.add("LOW SKY");
		}
		if (Phase1Flags.hasFlag(iObs, "SAME ORIENT")) {
			lFlags.add("SAME ORIENT");
		}
		if (Phase1Flags.hasFlag(iObs, "ORIENT")) {
			lFlags.add("ORIENT");
		}
		if (Phase1Flags.hasFlag(iObs, "BETWEEN")) {
			lFlags.add("BETWEEN");
		}
		if (Phase1Flags.hasFlag(iObs, "AFTER BY")) {
			lFlags.add("AFTER OBS");
		}

		// With no flags set the join yields an empty string.
		return String.join(", ", lFlags);
	}

	/**
	 * Prepare the Orbits for this Observation. If there is a compound structure, then
	 * also include the breakdown:
	 * @return Example: 12 (3x4) or 20
	 */
	private static String getPDFOrbits(Phase1Observation iObs) {
		// The breakdown appears only when all three values are present and there is more than one
		// iteration. Total 12 with 3 orbits and 4 iterations gives "12 (3x4)", one iteration gives
		// "12", and a null total gives "".
		assert iObs != null;

		Integer lOrb = iObs.getNumOrbits();
		Integer lInt = iObs.getNumberIterations();
		Integer lTot = iObs.getTotalOrbits();

		if ((lTot != null) && (lOrb != null) && (lInt != null) && (lInt > 1)) {
			return (lTot + " (" + lOrb + "x" + lInt + ")");
		}
		return (lTot != null) ? lTot.toString() : "";
	}

	private void addOrbitsTableToPdf(Document iDocument) throws DocumentException {
		if (iDocument == null) {
			return;
		}

		PdfPTable lTable;

		// Three columns (label, prime, parallel) share the width in the relative proportions
		// 50:40:60.
		lTable = new PdfPTable(3);
		this.setDefaultTableProperties(lTable, new float[] { 50f, 40f, 60f });

		HstProposalSpecification lProposal = this.getProposalSpec();
		if (lProposal != null) {
			HstProposalInformation lProposalInformation = lProposal.getProposalInformation();
			if (lProposalInformation != null) {
				String lCategory = lProposalInformation.getCategory();
				// Only GO and GO/DD proposals get rows; for other categories an empty table is
				// still added.
				if ("GO".equals(lCategory) || "GO/DD".equals(lCategory)) {
					int lCycle = -1;
					boolean lGotCycle;
					try {
						// A cycle that is non-numeric or null (parseInt throws
						// NumberFormatException for both) switches the labels to "Current cycle"
						// and "Cycle plus N".
						lCycle = Integer.parseInt(lProposalInformation.getCycle());
						lGotCycle = true;
					} catch (NumberFormatException lException) {
						lGotCycle = false;
					}
					String lThisCycleString = (lGotCycle) ?
						("Cycle " + lCycle) :
						"Current cycle";

					this.addCellToTable(lTable, "Orbit Request", Element.ALIGN_CENTER);
					this.addCellToTable(lTable, "Prime", Element.ALIGN_CENTER);
					this.addCellToTable(lTable, "Parallel", Element.ALIGN_CENTER);

					// lLines counts printed data rows and decides whether a Total row is worth
					// adding.
					int lLines = 0;
					int lPrimaryThis = lProposalInformation.getThisCyclePrimary();
					int lParallelThis = lProposalInformation.getThisCycleParallel();
					int lPrimaryTotal = lPrimaryThis;
					int lParallelTotal = lParallelThis;

					if ("GO".equals(lCategory)) {
						// Add the current cycle information
						if ((lPrimaryThis != 0) || (lParallelThis != 0)) {
							this.addCellToTable(lTable, lThisCycleString, Element.ALIGN_CENTER);
							this.addCellToTable(lTable, "" + lPrimaryThis, Element.ALIGN_CENTER);
							this.addCellToTable(lTable, "" + lParallelThis, Element.ALIGN_CENTER);
							lLines++;
						}

						// For each future cycle, increment the total, and add a line to the table.
						// GO proposals list up to 2 future cycles; long-term monitoring proposals up to 4.
						int lMax = lProposalInformation
								.getPhase1Information()
								.isLongTermMonitoring()
							? 5 : 3;
						// lMax is exclusive, so this visits 2 future cycles normally and 4 for
						// long-term monitoring. With cycle 33, i = 1 is labelled "Cycle 34".
						for (int i = 1; i < lMax; i++) {	// Index = 1 <==> the next +1 from now. 0 <==> now.
							int lPrimaryPlusN = lProposalInformation.getFutureCyclePrimary(i);
							int lParallelPlusN = lProposalInformation.getFutureCycleParallel(i);
							// Future cycles with no orbits are skipped and add nothing to the
							// totals.
							if ((lPrimaryPlusN != 0) || (lParallelPlusN != 0)) {
								String lCyclePlusN = (lGotCycle) ?
									("Cycle " + (lCycle + i)) :
									("Cycle plus " + i);
								this.addCellToTable(lTable, lCyclePlusN, Element.ALIGN_CENTER);
								this.addCellToTable(lTable, "" + lPrimaryPlusN, Element.ALIGN_CENTER);
								this.addCellToTable(lTable, "" + lParallelPlusN, Element.ALIGN_CENTER);
								lPrimaryTotal += lPrimaryPlusN;
								lParallelTotal += lParallelPlusN;
								lLines++;
							}
						}

						// Skip the total if there is only one line
						if (lLines > 1) {
							// Example: current cycle 10 prime / 0 parallel and next cycle 5 / 2
							// make two lines, so the Total row reads 15 / 2.
							this.addCellToTable(lTable, "Total", Element.ALIGN_CENTER);
							this.addCellToTable(lTable, "" + lPrimaryTotal, Element.ALIGN_CENTER);
							this.addCellToTable(lTable, "" + lParallelTotal, Element.ALIGN_CENTER);
						}
					} else if ("GO/DD".equals(lCategory)) {
						// Add the current cycle information
						this.addCellToTable(lTable, lThisCycleString, Element.ALIGN_CENTER);
						this.addCellToTable(lTable, "" + lPrimaryThis, Element.ALIGN_CENTER);
						this.addCellToTable(lTable, "" + lParallelThis, Element.ALIGN_CENTER);
					}
				}
			}
		}
		// The table is added in every case, including categories that produced no rows.
		iDocument.add(lTable);
		return;
	}

	/**
	 * Prepare a table with a list of the Targets, including the Target name, RA, Dec, and Magnitude.
	 * A "Target Summary:" header is added before the table.
	 * @param iDocument
	 * @throws DocumentException
	 */
	private void addTargetsToPDF(Document iDocument) throws DocumentException {
		if (iDocument == null) {
			return;
		}

		iDocument.add(new Paragraph(40, "Target Summary:\n\n", sBoldHeaderFont));

		// Four columns (name, RA, Dec, magnitude) share the width in the relative proportions
		// 25:15:15:45.
		PdfPTable lTable = new PdfPTable(4);
		lTable.setTotalWidth(100);
		lTable.setWidthPercentage(100);
		lTable.setWidths(new float[] { 25f, 15f, 15f, 45f });	// Relative widths, not exact percentages
		lTable.getDefaultCell().setPadding(1);
		lTable.getDefaultCell().setPaddingBottom(3f);
		lTable.getDefaultCell().setPaddingTop(3f);

		lTable.getDefaultCell().setBorder(Rectangle.BOTTOM);
		// Column Headings
		lTable.addCell("Target");
		lTable.addCell("RA");
		lTable.addCell("Dec");
		lTable.addCell("Magnitude");
		lTable.setHeaderRows(1);

		lTable.getDefaultCell().setBorder(Rectangle.NO_BORDER);

		HstProposalSpecification lProposal = this.getProposalSpec();
		if (lProposal != null) {
			Targets lTargetsObject = lProposal.getTargets();
			if (lTargetsObject != null) {
				List<Target> lTargets = lTargetsObject.getChildren(Target.class);

				if (lTargets != null) {
					for (Target lTarget : lTargets) {
						if (lTarget != null) {
							String lTargetName = lTarget.getName();
							// Only a null name gets the placeholder; an empty name prints as an
							// empty cell.
							if (lTargetName == null) {
								lTargetName = "<TARGET>";
							}
							this.addDefaultCellToTable(lTable, lTargetName);

							// Only fixed targets have coordinates: their provisional coordinates
							// are formatted by Coords, with placeholders for missing or empty
							// text. Other targets get blank RA and Dec cells, so each row still
							// has four cells.
							if (lTarget instanceof FixedTarget) {
								Coords lCoordinates = ((FixedTarget)lTarget).getProvisionalCoordinates();
								if (lCoordinates != null) {
									String lRaString = lCoordinates.raToString();
									if (lRaString == null || lRaString.isEmpty()) {
										lRaString = "<RA>";
									}
									this.addDefaultCellToTable(lTable, lRaString);
									String lDecString = lCoordinates.decToString();
									if (lDecString == null || lDecString.isEmpty()) {
										lDecString = "<DEC>";
									}
									this.addDefaultCellToTable(lTable, lDecString);
								} else {
									this.addDefaultCellToTable(lTable, "<RA>");
									this.addDefaultCellToTable(lTable, "<DEC>");
								}
							} else {
								// It isn't a FixedTarget, add blank cells for the RA and Dec
								this.addDefaultCellToTable(lTable, " ");
								this.addDefaultCellToTable(lTable, " ");
							}

							// It doesn't matter whether the Target is fixed or moving, as
							//	long as the FluxInformation is OK
							String lMagnitude = HstPhase1PdfViewCreator.getFluxMagnitude((HstFluxInformation)lTarget.getFluxInformation());
							// The magnitude cell is empty when the target has no flux information.
							this.addDefaultCellToTable(lTable, lMagnitude);
						}
					}

					// Close the table with an empty row bordered on top
					lTable.getDefaultCell().setBorder(Rectangle.TOP);
					// These four blank cells fill one row with only a top border, drawing a rule
					// under the last target.
					this.addDefaultCellToTable(lTable, " ");
					this.addDefaultCellToTable(lTable, " ");
					this.addDefaultCellToTable(lTable, " ");
					this.addDefaultCellToTable(lTable, " ");

					// The table is added only when a target list exists; otherwise the heading
					// paragraph stands alone.
					iDocument.add(lTable);
				}
			}
		}
	}

	/**
	 * Combines the V magnitude, its uncertainty and the flux text. Magnitude 15.2 with uncertainty
	 * 0.1 and flux text "F" gives "V = 15.2 +/- 0.1, F". The comma appears only when both a
	 * magnitude and fluxes are present, and with neither the result is "".
	 */
	private static String getFluxMagnitude(HstFluxInformation iFluxInfo) {
		if (iFluxInfo == null) {
			return "";
		}

		StringBuilder lOut = new StringBuilder();
		// Presence is tested on the value getters, while the text comes from the matching string
		// getters.
		if (iFluxInfo.getMagnitude() != null) {
			lOut.append("V = ");
			lOut.append(iFluxInfo.getMagnitudeString());
			if (iFluxInfo.getMagnitudeUncertainty() != null) {
				lOut.append(" +/- ");
				lOut.append(iFluxInfo.getMagnitudeUncertaintyString());
			}
		}

		if (iFluxInfo.getFluxes() != null) {
			if (iFluxInfo.getMagnitude() != null) {
				lOut.append(", ");
			}
			lOut.append(iFluxInfo.getFluxes());
		}

		return lOut.toString();
	}

	/**
	 * Treats a null Boolean as false, so unset optional flags never produce a "Yes" cell.
	 */
	private static boolean isTrue(Boolean iValue) {
		return (iValue != null) && iValue;
	}

	/**
	 * Adds a "Label: Yes" cell pair only when the condition holds. The order of calls sets the
	 * order of cells in the flag grid.
	 */
	private void addYesFlag(List<PdfPTable> iTableCells, String iLabel, boolean iCondition, float[] iCellPairDistribution) throws DocumentException {
		if (iCondition) {
			iTableCells.add(cellPairToTable(iLabel + ": ", "Yes", iCellPairDistribution));
		}
	}

	private void addTheoryCloudComputingAndDataScienceFlags(List<PdfPTable> iTableCells, Phase1ProposalInformation iPhase1Info, float[] iCellPairDistribution) throws DocumentException {
		// Theory and Cloud Computing pass through isTrue, so null values count as not set.
		addYesFlag(iTableCells, "Theory", isTrue(iPhase1Info.getTheory()), iCellPairDistribution);
		addYesFlag(iTableCells, "Cloud Computing", isTrue(iPhase1Info.getCloudComputing()), iCellPairDistribution);
		addYesFlag(iTableCells, "Data Science Software", iPhase1Info.getDataScience(), iCellPairDistribution);
	}

	/**
	 * Fill the main table with the scientific category, keywords and category-specific attributes.
	 * @param iTable
	 * @throws DocumentException
	 */
	private void populateMainTable(PdfPTable iTable) throws DocumentException {
		// Returns without adding rows when the table, specification or proposal information is
		// missing.
		HstProposalSpecification lProposal = this.getProposalSpec();
		if ((iTable == null) || (lProposal == null)) {
			return;
		}
		HstProposalInformation lProposalInformation = lProposal.getProposalInformation();
		if (lProposalInformation == null) {
			return;
		}

		String lScientificCategory = lProposalInformation.getScientificCategoryAsString();
		// ensureContent is given a placeholder as its fallback, so the row is always written.
		lScientificCategory = this.ensureContent(lScientificCategory, "<SCIENTIFIC CATEGORY>");
		this.addLineToTable(iTable, "Scientific Category:", lScientificCategory);

		// The alternate category row appears only when an alternate is set.
		if (lProposalInformation.getAlternateScientificCategory() != null) {
			String lAltCategory = lProposalInformation.getAlternateScientificCategoryAsString();
			this.addLineToTable(iTable, "Alternate Category:", lAltCategory);
		}

		Set<String> lKeywords = lProposalInformation.getScienceKeywords();
		// Keywords are joined in the Set's iteration order: {"a", "b"} gives "a, b".
		String lKeywordString = this.ensureContent(Joiner.on(", ").join(lKeywords), "<KEYWORD>");
		this.addLineToTable(iTable, "Scientific Keywords:", lKeywordString);

		String lCategory = lProposalInformation.getCategory();
		// Instrument, exclusive access period and the category-specific rows apply only to
		// observing categories. Past this test lCategory cannot be null, so the equals calls below
		// are on a known value.
		if ("GO".equals(lCategory) || "GO/DD".equals(lCategory) || "SNAP".equals(lCategory)) {
			Observations lObservations = lProposal.getObservations();
			if (lObservations != null) {
				this.addLineToTable(iTable, "Instruments:", this.ensureContent(lObservations.getInstruments(), "<INSTRUMENTS>"));
			}

			this.addLineToTable(iTable, "Exclusive Access Period:", this.getExclusiveAccessPeriodString(lProposalInformation));

			if (lCategory.equals("SNAP")) {
				Phase1ProposalInformation lPhase1Info = lProposalInformation.getPhase1Information();
				if (lPhase1Info != null) {
					int lTotalTargets = 0;
					Integer lTotalTargetsObject = lPhase1Info.getTotalTargets();
					if (lTotalTargetsObject != null) {
						lTotalTargets = lTotalTargetsObject;
					}
					// A null target count prints as 0.
					this.addLineToTable(iTable, "Number of targets:", "" + lTotalTargets);
				}
			}

			if (lCategory.equals("GO/DD")) {
				Phase1ProposalInformation lPhase1Info = lProposalInformation.getPhase1Information();
				if (lPhase1Info != null) {
					this.addLineToTable(iTable, "DD Type:", lPhase1Info.getDdType());
				}
			}
		}
	}

	/**
	 * Describe the exclusive access period in months, noting when it differs from the default.
	 * Falls back to the raw value when either value is not a number.
	 */
	private String getExclusiveAccessPeriodString(HstProposalInformation lPropInfo) {
		// Both values are parsed as whole months. Raw "6" with default "12" gives "6 months
		// (shorter than default of 12 months)", and equal values give just "12 months".
		String rawPeriod = lPropInfo.getExclusiveAccessPeriodResolveDefault();
		String defaultPeriod = lPropInfo.getDefaultExclusiveAccessPeriod();
		try {
			int actual = Integer.parseInt(rawPeriod);
			int defaultValue = Integer.parseInt(defaultPeriod);
			String result = actual + " months";
			if (actual < defaultValue) {
				result += String.format(" (shorter than default of %d months)", defaultValue);
			} else if (actual > defaultValue) {
				result += String.format(" (longer than default of %d months)", defaultValue);
			}
			return result;
		} catch (NumberFormatException | NullPointerException e) {
			// A value that is non-numeric or null falls back to the raw text through
			// ensureContent, with no comparison to the default.
			return this.ensureContent(rawPeriod, "<EXCLUSIVE ACCESS PERIOD>");
		}
	}

	/**
	 * Prepare a table with a list of the flags of this Proposal.
	 * @param iDoc
	 * @throws DocumentException
	 */
	private void addFlagTableToPDF(Document iDoc) throws DocumentException {
		HstProposalSpecification lProposal = this.getProposalSpec();
		if ((iDoc == null) || (lProposal == null)) {
			return;
		}
		final HstProposalInformation lProposalInformation = lProposal.getProposalInformation();
		if (lProposalInformation == null) {
			return;
		}
		final Phase1ProposalInformation lPhase1Info = lProposalInformation.getPhase1Information();
		if (lPhase1Info == null) {
			return;
		}

		// Each outer cell holds a nested two-cell table from cellPairToTable, filled three per
		// row. The outer widths 39:33:33 give the first column a little more room.
		int lNumColumns = 3;
		PdfPTable lTable = new PdfPTable(lNumColumns);
		this.setDefaultTableProperties(lTable, new float[] { 39f, 33f, 33f });	// These cells hold two sub-cells.

		List<PdfPTable> lTableCells = new ArrayList<>();
		// Inside each flag cell the label and value split 20:15.
		float[] lCellPairDistribution = new float[] { 20f, 15f };

		String lCategory = lProposalInformation.getCategory();
		// Proposal size is shown only for GO and only when set.
		if (("GO".equals(lCategory)) && (lPhase1Info.getPhase1ProposalSize() != null)) {
			lTableCells.add(cellPairToTable("Proposal Size: ", lPhase1Info.getPhase1ProposalSize().toString(), lCellPairDistribution));
		}

		// A primary multi-observatory proposal lists each other facility's requested time, and
		// only amounts above zero appear.
		if (lPhase1Info.getMultiObservatoryRole() == ProposalInformation.MultiObservatoryRole.PRIMARY) {
			final Double lChandraKsec = lPhase1Info.getChandraKsec();
			if ((lChandraKsec != null) && (lChandraKsec > 0)) {
				lTableCells.add(cellPairToTable(Phase1ProposalInformation.CHANDRATIME + ": ", lChandraKsec + " ksec", lCellPairDistribution));
			}

			final Double lXmmNewtonKsec = lPhase1Info.getXmmNewtonKsec();
			if ((lXmmNewtonKsec != null) && (lXmmNewtonKsec > 0)) {
				lTableCells.add(cellPairToTable(Phase1ProposalInformation.XMM_NEWTON_KSEC + ": ", lXmmNewtonKsec + " ksec", lCellPairDistribution));
			}

			final Double lNOIRLabNights = lPhase1Info.getNOIRLabNights();
			if ((lNOIRLabNights != null) && (lNOIRLabNights > 0)) {
				lTableCells.add(cellPairToTable(Phase1ProposalInformation.NOIRLAB + ": ", lNOIRLabNights + " nights", lCellPairDistribution));
			}

			final Double lNRAOHours = lPhase1Info.getNRAOHours();
			if ((lNRAOHours != null) && (lNRAOHours > 0)) {
				lTableCells.add(cellPairToTable(Phase1ProposalInformation.NRAOHOURS + ": ", lNRAOHours + " hours", lCellPairDistribution));
			}

			final Integer lTessTargets = lPhase1Info.getTessTargets();
			if ((lTessTargets != null) && (lTessTargets > 0)) {
				lTableCells.add(cellPairToTable(Phase1ProposalInformation.TESS_TARGETS + ": ", lTessTargets + " targets", lCellPairDistribution));
			}

			final Double lJWSTHours = lPhase1Info.getJwstHours();
			if ((lJWSTHours != null) && (lJWSTHours > 0)) {
				lTableCells.add(cellPairToTable(Phase1ProposalInformation.JWST + ": ", lJWSTHours + " hours", lCellPairDistribution));
			}
		} else if (lPhase1Info.getMultiObservatoryRole() == ProposalInformation.MultiObservatoryRole.SECONDARY) {
			final ProposalInformation.CoordinatedTac lPrimaryTac = lPhase1Info.getPrimaryTac();
			if (lPrimaryTac != null) {
				lTableCells.add(cellPairToTable("Primary TAC:", lPrimaryTac.toString(), lCellPairDistribution));
			}

			final String lPrimaryId = lPhase1Info.getPrimaryProposalId();
			if (!Strings.isNullOrEmpty(lPrimaryId)) {
				lTableCells.add(cellPairToTable("Primary ID:", lPrimaryId, lCellPairDistribution));
			}
		}

		Boolean lIsCalibPropObject = lPhase1Info.getCalibProp();
		boolean lIsCalibProp = (lIsCalibPropObject != null) && lIsCalibPropObject;
		// The calibration flag is shown only for GO, SNAP and AR, and a null value counts as not
		// set.
		if (("GO".equals(lCategory) || "SNAP".equals(lCategory) || "AR".equals(lCategory)) && lIsCalibProp) {
			lTableCells.add(cellPairToTable("Calibration: ", "Yes", lCellPairDistribution));
		}

		// Treasury, long-term monitoring and GO-Archival flags are GO-only.
		if ("GO".equals(lCategory)) {
			addYesFlag(lTableCells, "Treasury", isTrue(lPhase1Info.getTreasury()), lCellPairDistribution);

			if (lPhase1Info.isLongTermMonitoring()) {
				lTableCells.add(cellPairToTable("Long-Term Monitoring: ", "Yes", lCellPairDistribution));
			}

			Boolean lGoArchivalObject = lPhase1Info.getGoArchival();
			boolean lIsGoArchival = (lGoArchivalObject != null) && lGoArchivalObject;
			if (lIsGoArchival) {
				lTableCells.add(cellPairToTable("GO-Archival: ", "Yes", lCellPairDistribution));

				// For GO the theory, cloud and data-science flags appear only with GO-Archival,
				// whereas AR adds them unconditionally below.
				addTheoryCloudComputingAndDataScienceFlags(lTableCells, lPhase1Info, lCellPairDistribution);
			}
		}
		
		if ("GO".equals(lCategory) || "AR".equals(lCategory)) {
			addYesFlag(lTableCells, "UV Initiative", isTrue(lPhase1Info.getUvInit()), lCellPairDistribution);
		}

		if ("AR".equals(lCategory)) {
			addTheoryCloudComputingAndDataScienceFlags(lTableCells, lPhase1Info, lCellPairDistribution);
		}

		// Both science-program flags are offered for every category.
		addYesFlag(lTableCells, "Hubble-Roman Science (HRS)", isTrue(lPhase1Info.getHstRomanScience()), lCellPairDistribution);

		addYesFlag(lTableCells, "HWO Precursor Science (HPS)", isTrue(lPhase1Info.getHWOPrecursorScience()), lCellPairDistribution);

		// ToO observations -- flagged as carry-over if any of them is a carry-over ToO
		List<Phase1Observation> lTooObsList = lProposal
			.getObservations()
			.getImmediateChildren(Phase1Observation.class)
			.stream()
			.filter(Phase1Observation::isTargetOfOpportunity)
			.toList();

		// A single flag covers all ToO observations, labelled "Carry-Over ToO" when any one of
		// them is a carry-over.
		if (!lTooObsList.isEmpty()) {
			boolean lCarryOver = lTooObsList.stream().anyMatch(Phase1Observation::isCarryOverToo);
			String lTooFlag = lCarryOver ? "Carry-Over ToO" : "Target of Opp";
			lTableCells.add(cellPairToTable(lTooFlag + ": ", "Yes", lCellPairDistribution));
		}

		// Cells fill the outer table row by row, three per row, in the order they were collected
		// above.
		for (PdfPTable lTableCell : lTableCells) {
			lTable.addCell(lTableCell);
		}

		// Fill the remaining cells with nothing.
		int lEmptyCells = (lNumColumns - (lTableCells.size() % lNumColumns)) % lNumColumns;
		for (int i = 0; i < lEmptyCells; i++) {
			lTable.addCell("");
		}

		iDoc.add(lTable);
	}

	/**
	 * Create a table with two cells. This is a way to have a table cell with two sub-cells
	 *
	 * @param iStr1
	 * @param iStr2
	 * @param iDistribute
	 * @throws DocumentException
	 */
	private PdfPTable cellPairToTable(String iStr1, String iStr2, float[] iDistribute) throws DocumentException {
		// Exactly two widths are expected because the nested table always has two columns.
		assert iDistribute.length == 2;

		PdfPTable lTable;

		lTable = new PdfPTable(2);
		this.setDefaultTableProperties(lTable, iDistribute);

		// Left column is right-aligned, right column is left-aligned
		this.addCellToTable(lTable, iStr1, Element.ALIGN_RIGHT);
		this.addCellToTable(lTable, iStr2, Element.ALIGN_LEFT);

		return lTable;
	}

	private void setDefaultTableProperties(PdfPTable iTable, float[] iDistribute) {
		if (iTable == null) {
			return;
		}

		// Width is set as 100 percent of the available width, which nested tables take from their
		// enclosing cell.
		iTable.setTotalWidth(100);
		iTable.setWidthPercentage(100);

		// If no width distribution is provided (such as for nested tables),
		//	then the calling method is responsible for the embedded PdfPTable columns.
		if (iDistribute != null) {
			// A width array whose length differs from the column count surfaces as an unchecked
			// IllegalArgumentException, so callers need not handle DocumentException here.
			try {
				iTable.setWidths(iDistribute);
			} catch (DocumentException e) {
				throw new IllegalArgumentException("Column width distribution does not match table column count.", e);
			}
		}

		// Default-cell settings apply to cells added after this call: borderless with 4-point
		// padding, plus 4 points of spacing above the table.
		final PdfPCell lDefaultCell = iTable.getDefaultCell();
		lDefaultCell.setPadding(4f);
		lDefaultCell.setBorder(Rectangle.NO_BORDER);
		lDefaultCell.setMinimumHeight(2f);
		iTable.setSpacingBefore(4f);
	}

}
