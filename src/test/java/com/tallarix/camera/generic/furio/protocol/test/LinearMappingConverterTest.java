/*
 * Exercises the linear range converter on five pairs of input and output ranges, and JUnit's
 * Parameterized runner runs every test once per row. The constructor tests use the
 * ExpectedException rule to require a FurioGatewayInvalidValueException with a given message in
 * two cases: a range that lies wholly on one side of zero, or a range whose ends are swapped. The
 * ratio tests require the same exception for ratios -10 and 0. testConvert builds one converter
 * and changes its ratio and invert settings in sequence, so each block of assertions depends on
 * the settings the previous block left in place.
 */
package com.tallarix.camera.generic.furio.protocol.test;

import com.tallarix.camera.generic.device.gateways.furio.LinearMappingConverter;
import com.tallarix.camera.generic.device.gateways.furio.exception.FurioGatewayInvalidValueException;

import java.util.Arrays;
import java.util.Collection;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExpectedException;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;

@RunWith(Parameterized.class)
public class LinearMappingConverterTest {

	/**
	 * Tolerance for comparing converted doubles with expected values, which are whole numbers
	 * rounded from integer halves and quarters.
	 */
	private final double EPSILON = 0.001;
	
	private int inMin;
	private int inMax;
	
	private int outMin;
	private int outMax;
	

	@Before
	public void setUp() throws Exception {
	}

	@After
	public void tearDown() throws Exception {
	}

	@Parameterized.Parameters
	public static Collection<Integer[]> data() {
		// Each row is inMin, inMax, outMin, outMax, and every range spans zero, as the constructor
		// tests below require.
		Integer[][] data = new Integer[5][4];
		
		data[0] = new Integer[]{-100,100,-100,100};
		// The input range is asymmetric, so the integer halves used in testConvert differ here:
		// 128/2 = 64 but -127/2 = -63.
		data[1] = new Integer[]{-127,128,-24, 24};
		data[2] = new Integer[]{-127,128,-8, 8};
		data[3] = new Integer[]{-5000, 5000,-100, 100};
		data[4] = new Integer[]{-10, 10,-100, 100};
		
		return Arrays.asList(data);
	}
	
	
	public LinearMappingConverterTest(int inMin, int inMax, int outMin, int outMax) {
		
		this.inMin = inMin;
		this.inMax = inMax;
		this.outMin = outMin;
		this.outMax = outMax;
		
	}

	/**
	 * The rule must be public for JUnit to apply it. none() expects nothing until a test calls
	 * expect, so tests that never call it pass normally.
	 */
	@Rule
	public ExpectedException exceptionRule = ExpectedException.none();
	
	@Test
	public final void testConstructorInputsPositiveThrowsInvalidValueException() throws FurioGatewayInvalidValueException {
		
	
		exceptionRule.expect(FurioGatewayInvalidValueException.class);
		exceptionRule.expectMessage("Invalid input range.");
		
		// Both input ends lie above zero, for example 100..110 for the first row, and the
		// constructor is expected to reject this as an invalid input range.
		new LinearMappingConverter(inMax,inMax+10,outMin,outMax,0.0,false);
	}
	
	@Test
	public final void testConstructorInputsNegativeThrowsInvalidValueException() throws FurioGatewayInvalidValueException {
		
	
		exceptionRule.expect(FurioGatewayInvalidValueException.class);
		exceptionRule.expectMessage("Invalid input range.");
		
		new LinearMappingConverter(inMin-10,inMin,outMin,outMax,0.0,false);
	}
	
	@Test
	public final void testConstructorInputsSwitchedThrowsInvalidValueException() throws FurioGatewayInvalidValueException {
		
	
		exceptionRule.expect(FurioGatewayInvalidValueException.class);
		exceptionRule.expectMessage("Invalid input range.");
		
		// Passing max before min gives a reversed range, which is expected to be rejected even
		// though zero still lies between the ends.
		new LinearMappingConverter(inMax,inMin,outMin,outMax,0.0,false);
	}
	
	@Test
	public final void testConstructorOutputsPositiveThrowsInvalidValueException() throws FurioGatewayInvalidValueException {
		
	
		exceptionRule.expect(FurioGatewayInvalidValueException.class);
		exceptionRule.expectMessage("Invalid output range.");
		
		new LinearMappingConverter(inMin,inMax,outMax,outMax + 10,0.0,false);
	}
	
	@Test
	public final void testConstructorOutputsNegativeThrowsInvalidValueException() throws FurioGatewayInvalidValueException {
	
		exceptionRule.expect(FurioGatewayInvalidValueException.class);
		exceptionRule.expectMessage("Invalid output range.");
		
		new LinearMappingConverter(inMin,inMax,outMin-10,outMin,0.0,false);
	}
	
	@Test
	public final void testConstructorOutputsSwitchedThrowsInvalidValueException() throws FurioGatewayInvalidValueException {
	
		exceptionRule.expect(FurioGatewayInvalidValueException.class);
		exceptionRule.expectMessage("Invalid output range.");
		
		// Swapped output ends are expected to fail with the output-range message, not the input
		// one.
		new LinearMappingConverter(inMin,inMax,outMax,outMin,0.0,false);
	}
	
	@Test
	public final void testNegativeRatioThrowsInvalidValueException() throws FurioGatewayInvalidValueException {
		
		exceptionRule.expect(FurioGatewayInvalidValueException.class);
		exceptionRule.expectMessage("Invalid ratio -10");
		
		LinearMappingConverter converter = new LinearMappingConverter(inMin,inMax,outMin,outMax,0.0,false);
		// Construction must succeed here, so the exception and its message carrying the value -10
		// can only come from setRatio.
		converter.setRatio(-10);
	}
	
	@Test
	public final void testZeroRatioThrowsInvalidValueException() throws FurioGatewayInvalidValueException {
		
		exceptionRule.expect(FurioGatewayInvalidValueException.class);
		exceptionRule.expectMessage("Invalid ratio 0");
		
		LinearMappingConverter converter = new LinearMappingConverter(inMin,inMax,outMin,outMax,0.0,true);
		converter.setRatio(0);
	}
	
	@Test
	public final void testConvert() {

		// A ratio of 100 is expected to map the full input range onto the full output range, and
		// the later ratio of 50 halves every output.
		int ratio = 100;
		boolean invert = false;
		
		try {
		
			// The converter is built once and reused, so the later setRatio and setInvert calls
			// change this same instance.
			LinearMappingConverter converter = new LinearMappingConverter(inMin,inMax,outMin,outMax,0.0,invert);
			
			converter.setRatio(ratio);
			
			// Step 1 max -> max min -> min
			Assert.assertEquals("Max in "+inMax+" should return max out "+outMax+" with ratio "+ratio+" and invert= "+invert,
										outMax,	converter.convert(inMax),EPSILON);
		
			Assert.assertEquals("Min in "+inMin+" should return min out "+outMin+" with ratio "+ratio+" and invert= "+invert,
										outMin,	converter.convert(inMin),EPSILON);
			
			// Step 1 zero -> zero
			Assert.assertEquals("0 should return 0 with ratio "+ratio+" and invert= "+invert,
										0.0,	converter.convert(0d),EPSILON);
		
			
					
			// Step 2 half max -> half max
			Assert.assertEquals("Half max in "+Math.round(inMax/2)+" should return half max out "+Math.round(outMax/2)+" with ratio "+ratio+" and invert= "+invert,
										Math.round(outMax/2),	converter.convert(Math.round(inMax/2)),EPSILON);
						
			// Check invert flag
			
			// Step 1 max -> min min -> max
			invert = true;
			// With invert on, outputs are expected to flip sign. For the -5000..5000 to -100..100
			// row, convert(5000) should give -100 and convert(-2500) should give 50.
			converter.setInvert(invert);
			
			Assert.assertEquals(outMin,converter.convert(inMax),EPSILON);
			Assert.assertEquals(outMax,converter.convert(inMin),EPSILON);
			Assert.assertEquals(0.0,	converter.convert(0d),EPSILON);
		
			// Half min -> half max
			Assert.assertEquals(Math.round(outMax/2), converter.convert(Math.round(inMin/2)),EPSILON);

		
			// Check ratio
			ratio = 50;
			// Invert is cleared before the ratio is checked on its own, otherwise the expected
			// signs below would be reversed.
			invert = false;
			
			converter.setRatio(ratio);
			converter.setInvert(invert);
			
			// Step 1 max -> half max min -> half min / zero -> zero
			Assert.assertEquals(Math.round(outMax/2),converter.convert(inMax),EPSILON);
			// At ratio 50 the -5000..5000 row expects convert(5000) = 50 and convert(-5000) = -50.
			Assert.assertEquals(Math.round(outMin/2),converter.convert(inMin),EPSILON);
			Assert.assertEquals(0.0,	converter.convert(0d),EPSILON);
		
			// Step 1 half max -> quarter max
			Assert.assertEquals(Math.round(outMax/4), converter.convert(Math.round(inMax/2)),EPSILON);
			
			// Check invert flag
			
			// Step 1 max -> half min min -> half max / zero -> zero
			invert = true;
			
			// Ratio 50 stays in force, so the inverted outputs are expected at half scale with
			// flipped sign.
			converter.setInvert(invert);
			Assert.assertEquals(Math.round(outMin/2),converter.convert(inMax),EPSILON);
			Assert.assertEquals(Math.round(outMax/2),converter.convert(inMin),EPSILON);
			Assert.assertEquals(0.0,	converter.convert(0d),EPSILON);
		
			// Step 1 half min -> quarter max
			Assert.assertEquals(Math.round(outMax/4), converter.convert(Math.round(inMin/2)),EPSILON);
			
		} catch (FurioGatewayInvalidValueException e) {
			
			// Any exception from the constructor or from setRatio fails the test with its message,
			// since every row's ranges and the ratios 100 and 50 are expected to be valid.
			Assert.fail("Constructor threw exception "+e.getMessage());
		}
		
	}

}
