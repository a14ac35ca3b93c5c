/*
 * Serializable value holder for a UUT. It holds four collections (components, topologies,
 * aggregates, expressions) and eight descriptive values: name, description, space, revision,
 * release status, revision documentation, revision description and baseline. Plain accessors store
 * and return references without copying. equals, hashCode and toString each cover the same twelve
 * fields, and canEqual lets a subclass decline equality with this type.
 */
package com.britenor.mach.prog.sandbox;

import com.britenor.mach.api.sandbox.MachAggregate;
import com.britenor.mach.api.sandbox.MachComponent;
import com.britenor.mach.api.sandbox.MachExpression;

import java.io.Serializable;
import java.util.Collection;

public class MachUUT implements Serializable {
	/**
	 * Kept as the caller's collection. Null is allowed, and equals treats it as different from an
	 * empty collection.
	 */
	private Collection<MachComponent> components;
	/**
	 * Elements are this package's MachTopology, whose equals matches on from and to components and
	 * port names and ignores description.
	 */
	private Collection<MachTopology> topologies;
	private Collection<MachAggregate> aggregates;
	private Collection<MachExpression> expressions;
	private String name;
	private String uutDescription;
	private String space;
	/**
	 * Integer rather than int so that it can be null; null equals only null and hashes as 43.
	 */
	private Integer revision;
	private String releaseStatus;
	private String revisionDocumentation;
	private String revisionDescription;
	private String baseline;
	
	
	/**
	 * @return the components
	 */
	public Collection<MachComponent> getComponents() {
		// Returns the stored collection itself, so changes made through it alter this object's
		// equality and hash.
		return components;
	}

	/**
	 * @return the topologies
	 */
	public Collection<MachTopology> getTopologies() {
		return topologies;
	}

	/**
	 * @return the aggregates
	 */
	public Collection<MachAggregate> getAggregates() {
		return aggregates;
	}

	/**
	 * @return the expressions
	 */
	public Collection<MachExpression> getExpressions() {
		return expressions;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return the uutDescription
	 */
	public String getUutDescription() {
		return uutDescription;
	}

	/**
	 * @return the space
	 */
	public String getSpace() {
		return space;
	}

	/**
	 * @return the revision
	 */
	public Integer getRevision() {
		return revision;
	}

	/**
	 * @return the releaseStatus
	 */
	public String getReleaseStatus() {
		return releaseStatus;
	}

	/**
	 * @return the revisionDocumentation
	 */
	public String getRevisionDocumentation() {
		return revisionDocumentation;
	}

	/**
	 * @return the revisionDescription
	 */
	public String getRevisionDescription() {
		return revisionDescription;
	}

	/**
	 * @return the baseline
	 */
	public String getBaseline() {
		return baseline;
	}

	/**
	 * @param components the components to set
	 */
	public void setComponents(Collection<MachComponent> components) {
		// Stores the reference as given, so a caller that later changes that collection changes
		// this object too.
		this.components = components;
	}

	/**
	 * @param topologies the topologies to set
	 */
	public void setTopologies(Collection<MachTopology> topologies) {
		this.topologies = topologies;
	}

	/**
	 * @param aggregates the aggregates to set
	 */
	public void setAggregates(Collection<MachAggregate> aggregates) {
		this.aggregates = aggregates;
	}

	/**
	 * @param expressions the expressions to set
	 */
	public void setExpressions(Collection<MachExpression> expressions) {
		this.expressions = expressions;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @param uutDescription the uutDescription to set
	 */
	public void setUutDescription(String uutDescription) {
		this.uutDescription = uutDescription;
	}

	/**
	 * @param space the space to set
	 */
	public void setSpace(String space) {
		this.space = space;
	}

	/**
	 * @param revision the revision to set
	 */
	public void setRevision(Integer revision) {
		this.revision = revision;
	}

	/**
	 * @param releaseStatus the releaseStatus to set
	 */
	public void setReleaseStatus(String releaseStatus) {
		this.releaseStatus = releaseStatus;
	}

	/**
	 * @param revisionDocumentation the revisionDocumentation to set
	 */
	public void setRevisionDocumentation(String revisionDocumentation) {
		this.revisionDocumentation = revisionDocumentation;
	}

	/**
	 * @param revisionDescription the revisionDescription to set
	 */
	public void setRevisionDescription(String revisionDescription) {
		this.revisionDescription = revisionDescription;
	}

	/**
	 * @param baseline the baseline to set
	 */
	public void setBaseline(String baseline) {
		this.baseline = baseline;
	}

	/**
	 * Compares field by field in a fixed order and returns false at the first mismatch. Two null
	 * fields match; null against non-null does not. Collections compare with their own equals, so
	 * a standard List is order-sensitive, a standard Set is not, and the two never equal each
	 * other.
	 */
	@Override
	public boolean equals(Object o) {
		if (o == this) return true;
		if (!(o instanceof MachUUT)) return false;
		MachUUT other = (MachUUT) o;
		// Asking the other side keeps equals symmetric: a subclass that narrows canEqual to its
		// own type is unequal to a plain MachUUT in both directions.
		if (!other.canEqual(this)) return false;
		Object this$revision = this.getRevision();
		Object other$revision = other.getRevision();
		if (this$revision == null ? other$revision != null : !this$revision.equals(other$revision)) return false;
		Object this$components = this.getComponents();
		Object other$components = other.getComponents();
		if (this$components == null ? other$components != null : !this$components.equals(other$components)) return false;
		Object this$topologies = this.getTopologies();
		Object other$topologies = other.getTopologies();
		if (this$topologies == null ? other$topologies != null : !this$topologies.equals(other$topologies)) return false;
		Object this$aggregates = this.getAggregates();
		Object other$aggregates = other.getAggregates();
		if (this$aggregates == null ? other$aggregates != null : !this$aggregates.equals(other$aggregates)) return false;
		Object this$expressions = this.getExpressions();
		Object other$expressions = other.getExpressions();
		if (this$expressions == null ? other$expressions != null : !this$expressions.equals(other$expressions)) return false;
		Object this$name = this.getName();
		Object other$name = other.getName();
		if (this$name == null ? other$name != null : !this$name.equals(other$name)) return false;
		Object this$uutDescription = this.getUutDescription();
		Object other$uutDescription = other.getUutDescription();
		if (this$uutDescription == null ? other$uutDescription != null : !this$uutDescription.equals(other$uutDescription)) return false;
		Object this$space = this.getSpace();
		Object other$space = other.getSpace();
		if (this$space == null ? other$space != null : !this$space.equals(other$space)) return false;
		Object this$releaseStatus = this.getReleaseStatus();
		Object other$releaseStatus = other.getReleaseStatus();
		if (this$releaseStatus == null ? other$releaseStatus != null : !this$releaseStatus.equals(other$releaseStatus)) return false;
		Object this$revisionDocumentation = this.getRevisionDocumentation();
		Object other$revisionDocumentation = other.getRevisionDocumentation();
		if (this$revisionDocumentation == null ? other$revisionDocumentation != null : !this$revisionDocumentation.equals(other$revisionDocumentation)) return false;
		Object this$revisionDescription = this.getRevisionDescription();
		Object other$revisionDescription = other.getRevisionDescription();
		if (this$revisionDescription == null ? other$revisionDescription != null : !this$revisionDescription.equals(other$revisionDescription)) return false;
		Object this$baseline = this.getBaseline();
		Object other$baseline = other.getBaseline();
		if (this$baseline == null ? other$baseline != null : !this$baseline.equals(other$baseline)) return false;
		return true;
	}

	/**
	 * The default accepts any MachUUT, including any subclass that does not override this.
	 */
	protected boolean canEqual(Object other) {
		return other instanceof MachUUT;
	}

	/**
	 * Hashes the same twelve fields equals compares, in the same order, so equal objects get equal
	 * hashes. Because fields and collections can change, an instance used as a hash key can no
	 * longer be found if it changes while stored.
	 */
	@Override
	public int hashCode() {
		int PRIME = 59;
		int result = 1;
		Object $revision = this.getRevision();
		// Each step sets result to result*59 plus the field's hash, or 43 for null. With all
		// fields null the first two steps give 1*59+43=102, then 102*59+43=6061. Int overflow
		// wraps silently.
		result = result * PRIME + ($revision == null ? 43 : $revision.hashCode());
		Object $components = this.getComponents();
		result = result * PRIME + ($components == null ? 43 : $components.hashCode());
		Object $topologies = this.getTopologies();
		result = result * PRIME + ($topologies == null ? 43 : $topologies.hashCode());
		Object $aggregates = this.getAggregates();
		result = result * PRIME + ($aggregates == null ? 43 : $aggregates.hashCode());
		Object $expressions = this.getExpressions();
		result = result * PRIME + ($expressions == null ? 43 : $expressions.hashCode());
		Object $name = this.getName();
		result = result * PRIME + ($name == null ? 43 : $name.hashCode());
		Object $uutDescription = this.getUutDescription();
		result = result * PRIME + ($uutDescription == null ? 43 : $uutDescription.hashCode());
		Object $space = this.getSpace();
		result = result * PRIME + ($space == null ? 43 : $space.hashCode());
		Object $releaseStatus = this.getReleaseStatus();
		result = result * PRIME + ($releaseStatus == null ? 43 : $releaseStatus.hashCode());
		Object $revisionDocumentation = this.getRevisionDocumentation();
		result = result * PRIME + ($revisionDocumentation == null ? 43 : $revisionDocumentation.hashCode());
		Object $revisionDescription = this.getRevisionDescription();
		result = result * PRIME + ($revisionDescription == null ? 43 : $revisionDescription.hashCode());
		Object $baseline = this.getBaseline();
		result = result * PRIME + ($baseline == null ? 43 : $baseline.hashCode());
		return result;
	}

	@Override
	public String toString() {
		// Includes each collection's own toString, so the output grows with the number of
		// elements.
		return "MachUUT(components=" + this.getComponents() + ", topologies=" + this.getTopologies() + ", aggregates=" + this.getAggregates() + ", expressions=" + this.getExpressions() + ", name=" + this.getName() + ", uutDescription=" + this.getUutDescription() + ", space=" + this.getSpace() + ", revision=" + this.getRevision() + ", releaseStatus=" + this.getReleaseStatus() + ", revisionDocumentation=" + this.getRevisionDocumentation() + ", revisionDescription=" + this.getRevisionDescription() + ", baseline=" + this.getBaseline() + ")";
	}

}
